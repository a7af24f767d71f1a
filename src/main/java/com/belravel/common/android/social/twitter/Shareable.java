package com.belravel.common.android.social.twitter;

/**
 * Something that can be shared through each choice of Popup.sharePopup.
 */
public interface Shareable
{
	public void shareOnFacebook();

	public void shareOnTwitter();

	public void shareInEmail();

	public void shareInTextMessage();
}
