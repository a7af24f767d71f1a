package com.belravel.common.android.ui;

/**
 * Told by a view when its size changes, with the arguments of View.onSizeChanged.
 */
public interface SizeChangeListener
{
	public void notifySizeChange(int w, int h, int oldw, int oldh);
}
