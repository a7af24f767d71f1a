package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads banner view, an ad service that is not rebuilt here. It is
 * an empty view that loads nothing: every request reports no ad to the listener.
 */
public class AdView extends View
{
	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request)
	{
		if (adListener != null)
			adListener.onFailedToReceiveAd(AdRequest.ERROR_CODE_NO_FILL);
	}
}
