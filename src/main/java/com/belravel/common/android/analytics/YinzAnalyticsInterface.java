package com.belravel.common.android.analytics;

/**
 * Gives the analytics names of a screen or fragment, which the ad requests and loaders report
 * under.
 */
public interface YinzAnalyticsInterface
{
	public String getAnalyticsMajorString();

	public String getAnalyticsMinorString();
}
