package com.belravel.common.android.util;

/**
 * Saves the image it shows; offered by Popup.shareOrSavePopup.
 */
public interface ImageSaver
{
	public void saveImage();
}
