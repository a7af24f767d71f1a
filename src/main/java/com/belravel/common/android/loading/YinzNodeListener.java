package com.belravel.common.android.loading;

import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * Told by YinzNodeHandler of the status that each feed's YinzNode block carries.
 */
public interface YinzNodeListener
{
	/** Called once the venue status in BaseConfig has been updated. */
	public void onVenueStatusUpdate();

	/** Called once the market status in BaseConfig has been updated. */
	public void onMarketStatusUpdate();

	/** Gives the ad source the server chose for this screen. */
	public void setAdSource(YinzMenuActivity.AdSource source);
}
