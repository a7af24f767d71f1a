package com.belravel.common.android.loading.autoupdate;

import android.os.Handler;

/**
 * A class for managing screen autoupdate. Activities that implement {@link AutoupdatingActivity} can register 
 * with this controller and provide callbacks to autoupdate their screens.
 * 
 * Autoupdate relies on a handler on the main thread. It also relies on {@link #AUTOUPDATE_PERIOD} being greater than
 * 0. Any attempted autoupdates will only be dispatched if the registered activity returns true from {@link AutoupdatingActivity#shouldAutoupdate()}.
 *
 */
public class AutoupdateManager 
{	
	/**
	 * The name of the preferences file where the autoupdate period is stored.
	 */
	public static final String PREFERENCES_FILE_NAME = "Autoupdate manager preferences file name";
	
	/**
	 * The preference key for autoupdates.
	 */
	public static final String PREFERENCE_AUTOREFRESH_PERIOD = "Autoupdate manager preference autorefresh period";
	
	/**
	 * The time between autoupdates
	 */
	public static long AUTOUPDATE_PERIOD;
	
	/**
	 * The default time between autoupdates
	 */
	public static long DEFAULT_PERIOD = 30000;
	
	/**
	 * An activity that can implement autoupdates
	 *
	 */
	public interface AutoupdatingActivity 
	{
		/**
		 * Performs an actual autoupdate on the activity.
		 */
		public void autoupdate();
		
		/**
		 * Checks to see if this activity manually suspended autoupdates for a reason. This is checked in addition to {@link AutoupdateManager#AUTOUPDATE_PERIOD}.
		 * @return a boolean denoting whether this activity should be autoupdated
		 */
		public boolean shouldAutoupdate();
	}
	
	/**
	 * The main-thread handler on which autoupdate callbacks will be posted
	 */
	private static Handler handler;
	
	/**
	 * The currently registered activity
	 */
	private static AutoupdatingActivity activity;
	
	/**
	 * The runnable that is posted to {@link #handler}. {@link #dispatchUpdate()} is called
	 * on the main thread by default.
	 */
	private static final Runnable runnable = new Runnable()
	{
		@Override
		public void run() 
		{
			// The runnable reposts itself through dispatchUpdate, so one post keeps a loop going
			// until postCallback declines to repost or stopUpdating removes it.
			dispatchUpdate();
		}
	};

	/**
	 * This is the main method called by the {@link AutoupdateManager}. It calls {@link AutoupdatingActivity#autoupdate()}
	 * if the activity exists and allows it, and then {@link #postCallback()}.
	 */
	private static void dispatchUpdate()
	{
		if (activity != null && activity.shouldAutoupdate()) 
		{
			activity.autoupdate();
		}
		
		// This runs even when no activity is set. postCallback then sees the null activity and the
		// loop ends.
		postCallback();
	}
	
	/**
	 * This is called to register the current activity as the main {@link #activity} and the current handler as the main 
	 * {@link #handler}. It then calls {@link #postCallback()} to begin the initial autoupdate.
	 */
	public static void startUpdating(AutoupdatingActivity activity, Handler handler)
	{
		// Both fields are set before postCallback, which reads them. Calling this again without
		// stopUpdating queues a second post of the same runnable, so two loops run.
		// removeCallbacks clears every pending post of it.
		AutoupdateManager.handler = handler;
		AutoupdateManager.activity = activity;
		postCallback();
	}
	
	/**
	 * This is called to remove any pending refreshes from the current {@link #handler}.
	 */
	public static void stopUpdating()
	{
		if (handler != null) handler.removeCallbacks(runnable);
		handler = null;
		activity = null;
	}
	
	/**
	 * This posts an autoupdate to the callback loop after {@link #AUTOUPDATE_PERIOD} milliseconds.
	 * If the handler might not be posted to or {@link #AUTOUPDATE_PERIOD} is 0, the callback is not posted
	 * and updating will not begin again until {@link #startUpdating(AutoupdatingActivity, Handler)} is called again.
	 */
	private static void postCallback()
	{
		// AUTOUPDATE_PERIOD is an unset static long, so it starts at 0 and nothing is posted until
		// it gets a positive value. shouldAutoupdate is checked before each reschedule and again
		// right before autoupdate() runs.
		if (handler != null && activity != null && activity.shouldAutoupdate() && AUTOUPDATE_PERIOD > 0)
		{
			handler.postDelayed(runnable, AUTOUPDATE_PERIOD);
		}
	}
}
