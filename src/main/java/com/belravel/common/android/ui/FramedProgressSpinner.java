package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A loading spinner drawn frame by frame: its image is an animation-list, run while the spinner
 * is shown. Until it is ready for animation it does not start.
 */
public class FramedProgressSpinner extends ImageView
{
	private boolean ready = true;

	public FramedProgressSpinner(Context context)
	{
		super(context);
	}

	public FramedProgressSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setReadyForAnimation(boolean ready)
	{
		this.ready = ready;
		if (!ready)
			stopFrameAnimation();
	}

	public void startFrameAnimation()
	{
		Drawable frames = getDrawable();
		if (ready && frames instanceof AnimationDrawable)
			((AnimationDrawable) frames).start();
	}

	public void stopFrameAnimation()
	{
		Drawable frames = getDrawable();
		if (frames instanceof AnimationDrawable)
			((AnimationDrawable) frames).stop();
	}
}
