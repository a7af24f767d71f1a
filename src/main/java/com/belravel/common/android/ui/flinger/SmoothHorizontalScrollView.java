/*
 * Pages a horizontal scroll view between view-wide scroll stops whose number is set with
 * setViewCount. onSizeChanged and setViewCount rebuild the stops, and the first onLayout jumps to
 * the stop in startIndex without animation. Touches go to a GestureDetector: drags scroll freely,
 * and a fling above 750 px/s animates one stop over. A release the detector leaves unhandled
 * animates to the nearest stop. Snap animations run on the parent's private OverScroller, read by
 * reflection, with the platform smoothScrollBy as a fallback, and every scroll change is passed to
 * an optional ScrollUpdateListener.
 */
package com.belravel.common.android.ui.flinger;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import com.belravel.common.android.ui.SizeChangeListener;
import com.belravel.common.android.util.DLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SmoothHorizontalScrollView extends HorizontalScrollView 
{
	/**
	 * Stop the next onLayout jumps to; it becomes -1 afterwards.
	 */
	private int startIndex;
	/**
	 * The parent's private scroller obtained by initScroller; null selects the smoothScrollBy
	 * fallback.
	 */
	private OverScroller scroller;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Number of stops setStops builds.
	 */
	private int stopCount;
	
	private SmoothHorizontalScrollView self;
	private GestureDetector detector;
	private HorizontalScrollGestureDetector gesture_listener;
	public static SizeChangeListener sizeChangeListener;
	
	private ScrollUpdateListener listener;
	
	/**
	 * Animation speed in pixels per millisecond.
	 */
	private static final float SCROLL_VELOCITY = 1.44f;
	
	private List<Rect> scrollStops;
	
	/**
	 * False during a touch event; set true by a fling or an unhandled release.
	 */
	boolean pointerIsUp;
	
	public SmoothHorizontalScrollView(Context context)
	{
		super(context);
		init(context);
	}

	public SmoothHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public SmoothHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		super.setHorizontalScrollBarEnabled(false);
		super.setHorizontalFadingEdgeEnabled(false);
		
		initScroller();
		
		// Start at second child view
		startIndex = 1;
		
		scrollStops = new ArrayList<Rect>();
		
		gesture_listener = new HorizontalScrollGestureDetector();
		detector = new GestureDetector(gesture_listener);
		
		self = this;
	}
	
	
	public interface ScrollUpdateListener	{
		public void onScrollUpdate(int x, int y, float dx, float dy);
	}
	
	public void setScrollUpdateListener(ScrollUpdateListener list) {
		this.listener = list;
	}
	
	/**
	 * Jumps without animation to the stop's left edge. Indexes at or past the stop count are
	 * ignored, and this includes every index before any stops exist.
	 */
	public void snapToChild(int index) {
		DLog.v("HeadlineScroll", "calling snapToChild(): index: " + index + " scrollStops.size(): " + scrollStops.size());

		if (index >= scrollStops.size()) {
			DLog.v("HeadlineScroll", "returning without scrolling");
			return;
		}
		
		Rect bounds = scrollStops.get(index); 
		DLog.v("HeadlineScroll", "child bounds for index scroll stop: " + bounds.left);
		super.scrollTo(bounds.left, bounds.top);
		DLog.v("HeadlineScroll", "Current position: " + super.getScrollX());
	}
	
	public void setStartIndex(int index) {
		this.startIndex = index;
	}
	
	public void setViewCount(int count) {
		this.stopCount = count;
		// setStops reads stopCount to lay out one stop per view.
		setStops(this.viewWidth, this.viewHeight);
	}
	
	/**
	 * Applies the count first so that the stop list matches it before the jump; startIndex stays
	 * set, so the next layout repeats the jump.
	 */
	public void reset(int viewCount, int index) {
		setViewCount(viewCount);
		setStartIndex(index);
		snapToChild(startIndex);
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		DLog.v("HeadlineScroll", "onLayuot: changed: " + changed);

		// A start index past the last stop fails the size check in snapToChild, so the first
		// layout does not move the view.
		if (startIndex >= 0) {
			DLog.v("HeadlineScroll", "Found a startIndex in onLayout(): snapping to child: " + startIndex);
			snapToChild(startIndex);
		}
		startIndex = -1;
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		DLog.v("HeadlineScroll", "Calling onSizeChanged in HF: w: " + w + " h: " + h + " oldw: "+ oldw + " oldh: " +  oldh);

		super.onSizeChanged(w, h, oldw, oldh);
		
		// Stops are rebuilt with the new width so that their left edges stay whole view widths
		// apart.
		viewWidth = w;
		viewHeight = h;
		setStops(viewWidth, viewHeight);
	}
	
	/**
	 * Example: width 480 with stopCount 3 gives left edges 0, 480 and 960; stopCount 0 gives the
	 * single stop at 0.
	 */
	private void setStops(int width, int height) {
		//One stop per view, each one view width apart; at least one stop is kept.
		scrollStops.clear();
		// A width of 0 before onSizeChanged gives every stop a left of 0 until the size is known.
		for (int i = 0; i < Math.max(stopCount, 1); i++)
			scrollStops.add(new Rect(i * width, 0, (i + 1) * width, height));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		pointerIsUp = false;
		// A fast fling comes back handled; a slow fling or a plain drag ends unhandled on
		// ACTION_UP and snaps to the nearest stop.
		boolean handled = detector.onTouchEvent(e);
		if (!handled) //GestureDetector doesn't handle the up event?
			if (e.getAction() == MotionEvent.ACTION_UP) {
				pointerIsUp = true;
				snapClosest();
			}
		
		// Consumes every event so the detector receives the whole gesture.
		return true;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Example: moving from 480 to 500 reports x 500 with dx 20.
		if (listener != null)
			listener.onScrollUpdate(l, t, (l-oldl), (t-oldt)); 
	}
	
	/**
	 * Keeps whichever stop's left edge is closer to the scroll. Example: at x 250 with stops at 0,
	 * 480 and 960 it takes 0 (250 away), then 480 (230 away), and rejects 960 (710 away).
	 */
	public void snapClosest() {
		
		int x = super.getScrollX();

		int closestChild = Integer.MIN_VALUE;
		
		for (Rect r : scrollStops) {
			if (Math.abs(x - r.left) < Math.abs(x-closestChild))
				closestChild = r.left;
		}
		
		if (closestChild != Integer.MIN_VALUE)
			this.customSmoothScrollTo(closestChild, super.getScrollY());
		
	}
	
	/**
	 * A positive velocityX, with the finger moving right, selects snapRight toward lower scroll
	 * positions.
	 */
	private void snapViews(boolean snapRight) {
		
		if(snapRight)
			snapRight();
		else
			snapLeft();
	}
	
	/**
	 * Example: x 500 with left edges 0, 480 and 960 animates to 480; at or before the first stop
	 * nothing moves.
	 */
	private void snapRight() {
		int x = super.getScrollX();
		int closestChild = Integer.MIN_VALUE;
		for (Rect r : scrollStops) {
			// This finds the nearest stop to the left of x.
			if (r.left < x && r.left > closestChild)
				closestChild = r.left;
		}
				
		if (closestChild != Integer.MIN_VALUE)
			this.customSmoothScrollTo(closestChild, super.getScrollY());
	}
	
	/**
	 * Example: x 500 with left edges 0, 480 and 960 animates to 960.
	 */
	private void snapLeft() {
		int x = super.getScrollX();
		int closestChild = Integer.MAX_VALUE;
		// If no stop lies to the right of x, a leftward fling leaves the view where it is.
		for (Rect r : scrollStops) {
			if (r.left > x && r.left < closestChild)
				closestChild = r.left;
		}
		
		if (closestChild != Integer.MAX_VALUE)
			this.customSmoothScrollTo(closestChild, super.getScrollY());
	}
	
	
	/**
	 * Walks up from the runtime class to HorizontalScrollView and reads its private mScroller, so
	 * that animations started here are the ones the parent advances. Any of the caught exceptions
	 * is printed and leaves scroller null.
	 */
	private void initScroller() {
		try {
			Class parent = this.getClass();
			do {
				parent = parent.getSuperclass();
			} while (!parent.getName().equals("android.widget.HorizontalScrollView"));
			DLog.v("Scroller", "class: " + parent.getName());
			Field f = parent.getDeclaredField("mScroller");
			f.setAccessible(true);
			scroller = (OverScroller)f.get(this);
			
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Uses the platform smoothScrollBy when the scroller is null; otherwise it animates
	 * horizontally only and ignores dy.
	 */
	public void customSmoothScrollBy(int dx, int dy) {
		if(scroller == null){
			smoothScrollBy(dx, dy);
		}
		else{
			if (getChildCount() == 0) {
				return;
			}
			
			// Duration in milliseconds grows with distance: dx 480 gives 333 ms.
			int duration = (int)(Math.abs(dx)/SCROLL_VELOCITY);
			float velocityX = (float) dx / duration * 1000;
			scroller.computeScrollOffset();
			scroller.startScroll(getScrollX(), getScrollY(), dx, 0, duration);
			// Requests a redraw, during which the parent takes its scroll positions from this same
			// scroller.
			invalidate();
		}
	}
	
	/**
	 * Converts an absolute target into a delta from the current scroll.
	 */
	public void customSmoothScrollTo(int x, int y) {
		if (scroller != null)
			scroller.computeScrollOffset();
	    customSmoothScrollBy(x - getScrollX(), y - getScrollY());
	}
	
	
	private class HorizontalScrollGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		private static final float MIN_SNAP_VELOCITY = 750.0f;
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// distanceX is positive when the finger moves left, which scrolls toward higher x;
			// dragging alone never snaps.
			self.smoothScrollBy((int)distanceX, 0);
			DLog.v("HeadlineScroll", "OnScroll:  X: " + distanceX);
			
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean retVal = true;
			pointerIsUp = true;

				// A fling at or below 750 px/s returns false, which lets onTouchEvent's ACTION_UP
				// path snap to the nearest stop.
				if ((Math.abs(velocityX) > MIN_SNAP_VELOCITY)){
					
					snapViews((velocityX > 0));
					DLog.v("HeadlineScroll", "OnFling: met min vleocity: " + velocityX);
				}
				else{
					DLog.v("HeadlineScroll", "OnFling: did not meet velocity: " + velocityX);
					retVal = false;
				}
					
			return retVal;
		}
	}

}
