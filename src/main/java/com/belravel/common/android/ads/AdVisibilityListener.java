package com.belravel.common.android.ads;

/**
 * Specifies callback methods for a view that contains a potential ad. This isn't technically
 * necessary for the ad framework to function; ad display is self contained. But it is useful for
 * information tracking (e.g. analytics) and visibility changes (e.g. showing or hiding a background
 * container)
 */
public interface AdVisibilityListener
{
    /**
     * Both callbacks receive the ad whose visibility changed, which may be a blank ad.
     */
    public void onAdShown(DynamicAd ad);
    public void onAdGone(DynamicAd ad);
}
