/*
 * Shows a web page by hosting one WebFragment in the web_activity_frame container, configured by
 * the WebConfigOptions passed as an intent extra. onCreate adds the fragment under the tag
 * "WebFrag" on first creation and looks it up by that tag after recreation. onNewIntent swaps in a
 * fresh fragment for the new options. Back presses, refresh and the loading state are forwarded to
 * that fragment, and analytics names come from the options, with fallbacks when none were given.
 */
package com.belravel.gameday.web;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belravel.common.android.util.DLog;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;

public class WebActivity extends YinzUniversalActivity implements View.OnClickListener {
	/**Intent Argument Key for the WebConfigOptions object that will control all these activities options*/
	public static String EXTRA_CONFIG_OPTIONS = "Web Config Options";
	/**
	 * Read with a default of false and returned by isTopLevelActivity.
	 */
	public static String EXTRA_TOP_LEVEL = "Web Activity is top level";
	
	private WebConfigOptions options;
	private boolean top_level;
	private WebFragment webFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate. options stays null when the extra is
		// missing, and the fragment then builds default options itself.
		options = (WebConfigOptions)getIntent().getSerializableExtra(EXTRA_CONFIG_OPTIONS);
		top_level = getIntent().getBooleanExtra(EXTRA_TOP_LEVEL, false);
				
		Bundle bundle = new Bundle();
		bundle.putSerializable(WebFragment.ARGUMENT_CONFIG_OPTIONS, options);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_activity);
		
		if (this.options != null) {
			if (this.options.title != null)
				setTitle(this.options.title);
		}
		
		// On recreation the FragmentManager has already restored the fragment, so adding another
		// would stack a second page; the existing one is found by the same "WebFrag" tag instead.
		if (savedInstanceState == null) {
			webFragment = WebFragment.newInstance(options);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
	        ft.replace(R.id.web_activity_frame, webFragment, "WebFrag");
	        ft.commit();
		}
		else {
			Fragment f = getFragmentManager().findFragmentByTag("WebFrag");
			if (f instanceof WebFragment)
				webFragment = (WebFragment)f;
			DLog.v("Retreiving frag after config change: found frag object: " + (webFragment != null));
		}
	}
	
	@Override
	public void onNewIntent(Intent i) {
		super.onNewIntent(i);
		
		DLog.v("Caling onNewIntent() in Loading sub menu");
		// The replace drops the previous fragment, so the earlier page and its WebView history are
		// discarded for the new intent.
		options = (WebConfigOptions)i.getSerializableExtra(EXTRA_CONFIG_OPTIONS);
		top_level = i.getBooleanExtra(EXTRA_TOP_LEVEL, false);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable(WebFragment.ARGUMENT_CONFIG_OPTIONS, options);
		webFragment = WebFragment.newInstance(options);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.web_activity_frame, webFragment, "WebFrag");
        ft.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected boolean hasOverlayActionBar() {
		return false;
	}
	
	@Override
	protected boolean isTopLevelActivity() {
		return top_level;
	}
	

	@Override
	protected void setActionBarOptions() {
		super.setActionBarOptions();
		
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
	}
	
	
	@Override
	protected int getMenuResource() {
		return R.menu.refresh;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void onBackPressed() {
		// back() is true only when the WebView had history to go back through; otherwise the
		// normal activity back behavior runs.
		boolean handledBackPress = webFragment.back();
		if (!handledBackPress)
			super.onBackPressed();
	}
	
	@Override
	public boolean refresh(boolean showIndefiniteProgress)  {
		
		// The fragment reloads only when the superclass accepts the refresh; the result is false
		// either way.
		if (super.refresh(showIndefiniteProgress)) {
			webFragment.refresh();
		}
		return false;
	}
	
	@Override
	protected boolean isLoading() {
		return webFragment.isLoading();
	}
	
	@Override
	public String getAnalyticsMajorString() {
		// With no options, analytics fall back to "WEB" and an empty minor string.
		return options != null ? options.analyticsMajorRes : "WEB";
	}
	
	@Override
	public String getAnalyticsMinorString() {
		return options != null ? options.analyticsMinorRes : "";
	}


}
