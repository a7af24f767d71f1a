package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * A loading spinner: its image turns by the animation RESOURCE_ID_ANIMATION while it runs.
 */
public class ProgressSpinner extends ImageView
{
	public static int RESOURCE_ID_ANIMATION = 0;

	public ProgressSpinner(Context context)
	{
		super(context);
	}

	public ProgressSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void startAnimation()
	{
		startAnimation(AnimationUtils.loadAnimation(getContext(), RESOURCE_ID_ANIMATION));
	}

	public void stopAnimation()
	{
		clearAnimation();
	}
}
