package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belravel.common.android.util.DLog;

/**
 * Class that can be passed a listener that will be called on it's size being reported on measuring
 * <code>RelativeLayouts</code>.
 *
 */
public class SizeReportingRelativeLayout extends RelativeLayout
{
	/**
	 * -1 means no size has been reported yet.
	 */
	public int width = -1;
	public int height = -1;
	public int old_width = -1;
	public int old_height = -1;
	
	public interface SizeReportListener
	{
		void onSizeReported(int w, int h, int oldw, int oldh);
	}
	
	private SizeReportListener listener;

	/* (non-Javadoc)
	 * @see android.view.View#View(Context context, AttributeSet attrs, int defStyle)
	 */
	public SizeReportingRelativeLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	/* (non-Javadoc)
	 * @see android.view.View#View(Context context, AttributeSet attrs)
	 */
	public SizeReportingRelativeLayout(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}

	/* (non-Javadoc)
	 * @see android.view.View#View(Context context)
	 */
	public SizeReportingRelativeLayout(Context context) 
	{
		this(context, null, 0);
	}
	
	/**
	 * A listener added after layout is given the last stored size at once, so it does not miss the
	 * first report. The listener must not be null once a size is stored.
	 */
	public void setSizeReportListener(SizeReportListener listener)
	{
		this.listener = listener;
		if(width != -1)
			listener.onSizeReported(width, height, old_width, old_height);
	}
	
	/**
	 * Reimplementation of <code>onSizeChanged</code> from <code>View</code> class to pass the changes along.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		DLog.v("Config", "Available screen space: width: "+w+" height: "+h);
		
		//store locally
		this.width = w;
		this.height = h;
		// On the first layout Android passes 0 for the old width and height.
		this.old_width = oldw;
		this.old_height = oldh;
		
		//pass through to listener
		if(listener != null){
			listener.onSizeReported(w, h, oldw, oldh);
		}
	}
}
