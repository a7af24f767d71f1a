package com.belravel.common.android.activity.landscape;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;

public class LandscapeEligibleActivity extends YinzMenuActivity 
	implements BaseApplication.ActivityConfigurationChangeListener 
{
	public static final String CONFIG_BUNDLE_ANAL_KEYS = "LELTA array list analytics keys"; 
	
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		DLog.v("ConfigChange", "Calling onCreate() in LandscapeEligibleActivity: " + hashCode());
		// The following is only non-null if we're creating this Activity because of a
		// configuration change.
		HashMap<String, Object> extras = (HashMap<String, Object>)getLastCustomNonConfigurationInstance();
		// Non-null only when this instance is recreated after a configuration change. The restored
		// keys and configHasChanged are set before super.onCreate(), so they are already in place
		// while it runs.
		if (extras != null) {
			retrieveConfigInfo(extras);
			configHasChanged = true;
			DLog.v("ConfigChange", "Calling onCreate() due to Configuration Change, should only see this if onRetainNonConfig was called: " + hashCode());
		}
		
		super.onCreate(savedInstanceState);
		hideOrShowTitlebar();
	}
	
	protected void onResume()
	{
		DLog.v("ConfigChange", "Calling onResume() in LandscapeEligibileActivity: " + hashCode());
		super.onResume();
		BaseApplication.setActivityConfigurationChangeListener(this);
		// configHasChanged only covers the create pass after a configuration change; it is cleared
		// once the activity is resumed.
		configHasChanged = false; // Done with 'configHasChanged'
	}
	
	protected void onPause()
	{
		DLog.v("ConfigChange", "Calling onPause() in LandscapeEligibileActivity: " + hashCode());
		super.onPause();
		// Only the resumed activity stays registered, so a pending change flagged while in front
		// is dropped on pause.
		BaseApplication.setActivityConfigurationChangeListener(null);
		configChangePending = false;
	}
	
	/*
	 * Retains the configuration info across a configuration change.
	 */
	public final Object onRetainCustomNonConfigurationInstance() {
		DLog.v("ConfigChange", "Calling onRetainNonConfigurationInstance(): " + hashCode());
		HashMap<String, Object> map = new HashMap<String, Object>();
		saveConfigInfo(map);
		return map;
	}
	
	/*
	 * This method saves the relevant info from the Activity into the map before
	 * it gets destroyed when the configuration changes.
	 * Subclasses can save their own configuration info by extending this method.
	 */
	protected void saveConfigInfo(HashMap<String, Object> map) {
		// Order is load, view, request. retrieveConfigInfo() reads by index 0, 1, 2, so both
		// methods must change together.
		ArrayList<String> analList = new ArrayList<String>(3);
		analList.add(analyticsKeyPageLoad);
		analList.add(analyticsKeyPageView);
		analList.add(analyticsKeyRequest);
		map.put(CONFIG_BUNDLE_ANAL_KEYS, analList);
	}
	
	// Override this method in subclasses to retrieve ConfigInfo from components that this class does not know about.
	@SuppressWarnings("unchecked")
	protected void retrieveConfigInfo(HashMap<String, Object> map) {
		ArrayList<String> analList = (ArrayList<String>)map.get(CONFIG_BUNDLE_ANAL_KEYS);
		// A missing list yields empty keys. A list with fewer than three entries makes get() throw
		// IndexOutOfBoundsException.
		analyticsKeyPageLoad = (analList != null) ? analList.get(0) : "";
		analyticsKeyPageView = (analList != null) ? analList.get(1) : "";
		analyticsKeyRequest = (analList != null) ? analList.get(2) : "";
	}

	public void onActivityConfigurationChanged(Configuration newConfig) {
		configChangePending = true;
	}

	private void hideOrShowTitlebar() {
		// Acts only in landscape; in portrait the titlebar keeps whatever visibility it already
		// had.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
				titlebar != null) {
			titlebar.setVisibility(hideTitlebarInLandscape() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Subclasses return false to keep the titlebar visible in landscape.
	 */
	protected boolean hideTitlebarInLandscape() {
		return true;
	}
}
