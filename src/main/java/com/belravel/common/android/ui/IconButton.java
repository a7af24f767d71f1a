package com.belravel.common.android.ui;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * An icon that acts as a button in the Titlebar; its icon can be animated, as the refresh icon
 * spins while a page loads.
 */
public class IconButton extends ImageView
{
	public IconButton(Context context)
	{
		super(context);
		int padding = UiUtils.pixelsFromDips(10, context);
		setPadding(padding, padding, padding, padding);
	}

	public void animateIcon(Animation animation)
	{
		startAnimation(animation);
	}
}
