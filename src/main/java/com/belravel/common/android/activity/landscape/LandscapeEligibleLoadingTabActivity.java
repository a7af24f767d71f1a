package com.belravel.common.android.activity.landscape;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.loading.LoadingTabActivity;
import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;

public class LandscapeEligibleLoadingTabActivity extends LoadingTabActivity
	implements BaseApplication.ActivityConfigurationChangeListener 
{
	public static final String CONFIG_BUNDLE_ANAL_KEYS = "LELTA array list analytics keys";
	
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		//attempt to use knowledge of config changes and the earlier stored data about the analytics items currently tracked

		HashMap<String, Object> extras = (HashMap<String, Object>)getLastCustomNonConfigurationInstance();
		// Non-null only when recreated after a configuration change. The restore happens before
		// super.onCreate() so the keys are set while it runs.
		if (extras != null) {
			configHasChanged = true;
			ArrayList<String> analList = (ArrayList<String>)extras.get(CONFIG_BUNDLE_ANAL_KEYS);
			// Indexes 0, 1, 2 match the order saveConfigInfo() writes. A missing list gives empty
			// keys; a shorter list throws.
			analyticsKeyPageLoad = (analList != null) ? analList.get(0) : "";
			analyticsKeyPageView = (analList != null) ? analList.get(1) : "";
			analyticsKeyRequest = (analList != null) ? analList.get(2) : "";
		}
		
		super.onCreate(savedInstanceState);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && titlebar != null) {
			titlebar.setVisibility(hideTitlebarInLandscape() ? View.GONE : View.VISIBLE);
		}
	}
	
	protected void onResume()
	{
		super.onResume();
		BaseApplication.setActivityConfigurationChangeListener(this);
		// configHasChanged only marks the create pass after a configuration change.
		configHasChanged = false; // Done with 'configHasChanged'
	}
	
	protected void onPause()
	{
		super.onPause();
		// Only the resumed activity stays registered for configuration callbacks.
		BaseApplication.setActivityConfigurationChangeListener(null);
		configChangePending = false;
	}
	
	/*
	 * Retains the configuration info across a configuration change.
	 */
	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		DLog.v("Calling onRetainNonConfigurationInstance()");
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
		// Stored as load, view, request; onCreate() reads them back by that position.
		ArrayList<String> analList = new ArrayList<String>(3);
		analList.add(analyticsKeyPageLoad);
		analList.add(analyticsKeyPageView);
		analList.add(analyticsKeyRequest);
		map.put(CONFIG_BUNDLE_ANAL_KEYS, analList);
	}
	
	/**
	 * Null unless this instance was recreated after a configuration change. Subclasses can read
	 * entries they added in saveConfigInfo().
	 */
	@SuppressWarnings("unchecked")
	protected HashMap<String, Object> getRetainedConfigInfo() {
		return (HashMap<String, Object>)getLastCustomNonConfigurationInstance();	
	}
	
	public void onActivityConfigurationChanged(Configuration newConfig) {
		configChangePending = true;
		DLog.v("Setting 'configChangePending' to true");
	}

	protected boolean hideTitlebarInLandscape() {
		return true;
	}
}
