package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener, with the two callbacks the app overrides. The
 * stand-in AdView only ever calls onFailedToReceiveAd.
 */
public abstract class AdListener
{
	public void onReceiveAd()
	{
	}

	public void onFailedToReceiveAd(int errorCode)
	{
	}
}
