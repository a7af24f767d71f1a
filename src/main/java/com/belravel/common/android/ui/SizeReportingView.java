/*
 * A FrameLayout that stores its latest width and height and forwards every size change to a
 * listener. Only the three-argument convenience constructor sets the listener. That constructor
 * also gives the view wrap-content LinearLayout params centred vertically and inflates the layout
 * resource as its only child. Views built through the other constructors record their sizes but
 * report them to no one.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belravel.common.android.util.DLog;

public class SizeReportingView extends FrameLayout
{
	/**
	 * Zero until the first onSizeChanged call.
	 */
	public int width;
	public int height;

	private SizeReportListener listener;

	public SizeReportingView(Context context, int layout, SizeReportListener listener)
	{
		this(context, null, 0);
		this.listener = listener;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		this.setLayoutParams(lp);

		// inflate is View's static helper; with a null root the child is created unattached, and
		// addView then attaches it.
		View child = this.inflate(context, layout, null);
		super.addView(child);
	}

	/* (non-Javadoc)
	 * @see android.view.View#View(Context context, AttributeSet attrs, int defStyle)
	 */
	public SizeReportingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/* (non-Javadoc)
	 * @see android.view.View#View(Context context, AttributeSet attrs)
	 */
	public SizeReportingView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/* (non-Javadoc)
	 * @see android.view.View#View(Context context)
	 */
	public SizeReportingView(Context context)
	{
		this(context, null, 0);
	}

	/**
	 * Reimplementation of <code>onSizeChanged</code> from <code>View</code> class to pass the changes along.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		DLog.v("Config", "Available screen space: width: " + w + " height: " + h);

		//store locally
		this.width = w;
		this.height = h;
		//pass through to listener
		if (listener != null) {
			listener.onSizeReported(w, h, oldw, oldh);
		}
	}

	public interface SizeReportListener
	{
		void onSizeReported(int w, int h, int oldw, int oldh);
	}
}
