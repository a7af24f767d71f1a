/*
 * Abstract Application base that keeps a static reference to the running instance so static
 * helpers can reach it. It reloads subclass configuration on create and on every configuration
 * change, and forwards orientation changes to one registered listener. activityStarted opens an
 * analytics session when none exists, and activityStopped closes it once the app is judged to be
 * in the background. On low memory it clears the shared image cache.
 */
package com.belravel.common.android.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.res.Configuration;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;

import java.util.List;

public abstract class BaseApplication extends Application
{
	private static BaseApplication instance;
	/**
	 * Static, so a single listener exists at a time; each call to the setter replaces it and null
	 * clears it.
	 */
	private static ActivityConfigurationChangeListener listener = null;
	private int old_orientation;
	private int keyboard_out;
	
	@Override
	public void onCreate()
	{
		// activityStarted and activityStopped use instance without a null check, so they depend on
		// onCreate having run.
		instance = this;
		// -1 marks that no orientation has been recorded yet.
		old_orientation = -1;
		loadConfig();
		super.onCreate();
	}
	
	public abstract void loadConfig();
	
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) 
	{
		DLog.v("ConfigChange", "Calling onConfigurationChanged() in BaseApplication");
	    DLog.v("ConfigChange", "Calling loadConfig()in BaseApplication upon Config Change");
		
		loadConfig();
				
		// The first change only records the orientation without notifying; later changes notify
		// only when orientation differs, so other changes such as keyboard ones reload config but
		// reach no listener.
		if (old_orientation == -1)
		{
			DLog.v("ConfigChange", "Setting orientation for the first time: orientation: " + newConfiguration.orientation);
			old_orientation = newConfiguration.orientation;
		} 
		else if (old_orientation != newConfiguration.orientation) 
		{
			DLog.v("ConfigChange", "Config change due to orientation change");
			DLog.v("ConfigChange", "Old orientation: " + old_orientation + " new: " + newConfiguration.orientation);
			old_orientation = newConfiguration.orientation;
			if (listener != null) 
			{
				DLog.v("ConfigChange", "Listener not null, calling onActivtyConfigChanged()");
				listener.onActivityConfigurationChanged(newConfiguration);
			} 
			else 
			{
				DLog.v("ConfigChange", "Listener found to be null");
			}
		}
		
		super.onConfigurationChanged(newConfiguration);
	}
	
	@Override
	public void onLowMemory() 
	{
		ImageCache.clearCache();
		super.onLowMemory();
	}
	
	public static void activityStarted() 
	{
		// Repeated starts across activities keep the one current session.
		if (!AnalyticsManager.hasCurrentSession()) 
			AnalyticsManager.startSession(instance);
	}
	
	public static void activityStopped() {
		// Moving between the app's own activities leaves the session open; only a background state
		// ends it.
		if (instance.isInBackground())
			AnalyticsManager.endSession();
	}
	
	public static void loadConfiguration() {
		// The null check lets this run before onCreate without failing.
		if (instance != null) {
			instance.loadConfig();
		}
	}
	
	public static void setActivityConfigurationChangeListener(ActivityConfigurationChangeListener listener_in) 
	{
		if (listener_in != null) {
			DLog.v("ConfigChange", "Setting activityConfigListener to : " + listener_in.hashCode());
		} 
		else {
			DLog.v("ConfigChange", "Setting activityConfigListener to null");
		}
		listener = listener_in;
	}
	
	private boolean isInBackground() 
	{
		boolean isInBG;
		
		// A finishing root activity counts as background at once; otherwise the top running task
		// is checked, and an empty result or a base activity from another package also counts as
		// background.
		if (NavigationManager.getRootActivity() != null
				&& NavigationManager.getRootActivity().isFinishing()) {
			isInBG = true;
		} 
		else 
		{
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            isInBG = (taskInfo == null || taskInfo.isEmpty()) || !super.getPackageName().equals(taskInfo.get(0).baseActivity.getPackageName());
		}
		
		return isInBG;
	}
	
	public interface ActivityConfigurationChangeListener 
	{
		public void onActivityConfigurationChanged(Configuration newConfig);
	}
}
