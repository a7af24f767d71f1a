package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the old Google Analytics tracker, an analytics service that sends nowhere here.
 * It keeps the account it was started with and the page views it was told to track, nothing
 * more; dispatch has nothing to send.
 */
public class GoogleAnalyticsTracker
{
	private static GoogleAnalyticsTracker instance;

	private final List<String> pageViews = new ArrayList<String>();
	private String accountId;

	public static synchronized GoogleAnalyticsTracker getInstance()
	{
		if (instance == null)
			instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public synchronized void start(String accountId, int dispatchPeriod, Context context)
	{
		this.accountId = accountId;
	}

	public synchronized void trackPageView(String path)
	{
		pageViews.add(path);
	}

	public void dispatch()
	{
	}

	public synchronized void stop()
	{
		accountId = null;
	}

	/** The page views tracked so far, oldest first. */
	public synchronized List<String> getPageViews()
	{
		return new ArrayList<String>(pageViews);
	}
}
