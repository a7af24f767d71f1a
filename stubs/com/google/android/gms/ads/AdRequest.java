package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request. It carries nothing, since the stand-in AdView
 * loads no ad.
 */
public final class AdRequest
{
	/** Reported by the stand-in AdView for every request: there is no ad to show. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest()
	{
	}

	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
