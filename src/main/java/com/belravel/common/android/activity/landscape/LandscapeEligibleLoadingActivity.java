package com.belravel.common.android.activity.landscape;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;

public class LandscapeEligibleLoadingActivity extends LoadingActivity
	implements BaseApplication.ActivityConfigurationChangeListener 
{
	public static final String CONFIG_BUNDLE_ANAL_KEYS = "LELTA array list analytics keys";
	
	protected void onCreate(Bundle savedInstanceState) {
		DLog.v("ConfigChange", "Calling onCreate() in LandscapeEligibleLoadingActivity: " + hashCode());
		//attempt to use knowledge of config changes and the earlier stored data about the analytics items currently tracked
		
		// The following is only non-null if we're creating this Activity because of a
		// configuration change.
		@SuppressWarnings("unchecked")
		HashMap<String, Object> extras = (HashMap<String, Object>)getLastCustomNonConfigurationInstance();
		// Only non-null after a configuration change. Keys and configHasChanged are restored
		// before super.onCreate(), so they are set by the time it runs.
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
		DLog.v("ConfigChange", "Calling onResume() in LandscapeEligibileLoadingActivity: " + hashCode());
		super.onResume();
		BaseApplication.setActivityConfigurationChangeListener(this);
		// configHasChanged is meant only for the creation that follows a configuration change;
		// resuming ends that window.
		configHasChanged = false; // Done with 'configHasChanged'
	}
	
	protected void onPause()
	{
		DLog.v("ConfigChange", "Calling onPause() in LandscapeEligibileLoadingActivity: " + hashCode());
		super.onPause();
		// Unregistering while paused means only the activity in front receives configuration
		// callbacks. Any pending flag is discarded.
		BaseApplication.setActivityConfigurationChangeListener(null);
		configChangePending = false;
	}
	
	/*
	 * Retains the configuration info across a configuration change.
	 */
	@Override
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
		// Entries are stored as load, view, request. retrieveConfigInfo() depends on exactly this
		// order and count.
		ArrayList<String> analList = new ArrayList<String>(3);
		analList.add(analyticsKeyPageLoad);
		analList.add(analyticsKeyPageView);
		analList.add(analyticsKeyRequest);
		map.put(CONFIG_BUNDLE_ANAL_KEYS, analList);
	}
	
	// Override this method in subclasses to retrieve ConfigInfo from components that this class does not know about.
	protected void retrieveConfigInfo(HashMap<String, Object> map) {
		@SuppressWarnings("unchecked")
		ArrayList<String> analList = (ArrayList<String>)map.get(CONFIG_BUNDLE_ANAL_KEYS);
		// No list leaves all three keys empty. A list shorter than three entries throws
		// IndexOutOfBoundsException from get().
		analyticsKeyPageLoad = (analList != null) ? analList.get(0) : "";
		analyticsKeyPageView = (analList != null) ? analList.get(1) : "";
		analyticsKeyRequest = (analList != null) ? analList.get(2) : "";
	}

	public void onActivityConfigurationChanged(Configuration newConfig) {
		configChangePending = true;
	}

	private void hideOrShowTitlebar() {
		// Portrait is left untouched; only landscape applies hideTitlebarInLandscape().
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
				titlebar != null) {
			titlebar.setVisibility(hideTitlebarInLandscape() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Override with false to keep the titlebar shown in landscape.
	 */
	protected boolean hideTitlebarInLandscape() {
		return true;
	}
}
