/*
 * Pages a horizontally scrolling view between fixed, view-wide scroll stops. onSizeChanged
 * rebuilds the stop list from the view's size and the count given to setViewCount, and the first
 * onLayout jumps to the stop held in startIndex. Touch events go to a GestureDetector whose inner
 * listener drags the content on scroll and animates to the neighbouring stop on a fast fling. A
 * release the detector leaves unhandled animates to the nearest stop instead. Snap animations run
 * on the parent's own OverScroller, read by reflection, and each scroll change is reported with
 * its delta to an optional ScrollUpdateListener.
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

public class HeadlineScrollView extends HorizontalScrollView 
{
	/**
	 * Index into scrollStops that the next onLayout jumps to; it is then set to -1 so later
	 * layouts leave the position alone.
	 */
	private int startIndex;
	/**
	 * The parent HorizontalScrollView's private scroller, or null when reflection fails;
	 * customSmoothScrollBy checks this to choose how to animate.
	 */
	private OverScroller scroller;
	private int viewWidth;
	private int viewHeight;
	/**
	 * setStops adds a third stop only when this is greater than 2.
	 */
	private int stopCount;
	
	private HeadlineScrollView self;
	private GestureDetector detector;
	private HorizontalScrollGestureDetector gesture_listener;
	public static SizeChangeListener sizeChangeListener;
	
	private ScrollUpdateListener listener;
	
	/**
	 * Pixels per millisecond, used to turn a scroll distance into an animation duration.
	 */
	private static final float SCROLL_VELOCITY = 1.44f;
	
	private List<Rect> scrollStops;
	
	/**
	 * Set false at the start of each touch event and true on a fling or an unhandled release.
	 */
	boolean pointerIsUp;
	
	public HeadlineScrollView(Context context)
	{
		super(context);
		init(context);
	}

	public HeadlineScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public HeadlineScrollView(Context context, AttributeSet attrs, int defStyle)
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
	 * Jumps without animation to the stop's left edge. Any index at or past the stop count does
	 * nothing, and this includes every index before the first size change or setViewCount builds
	 * the list.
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
		setStops(this.viewWidth, this.viewHeight);
	}
	
	/**
	 * Rebuilds the stops at the current size before jumping, so the new count takes effect;
	 * startIndex stays set, so the next onLayout jumps there again.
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

		// On the first layout onSizeChanged has already built the stops, so this jump lands;
		// clearing startIndex afterwards keeps later layouts from undoing the user's scrolling.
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
		
		viewWidth = w;
		viewHeight = h;
		setStops(viewWidth, viewHeight);
	}
	
	/**
	 * Example: width 480 with stopCount 3 gives left edges 0, 480 and 960; a count of 2 or less
	 * still yields two stops.
	 */
	private void setStops(int width, int height) {
		scrollStops.clear();
		scrollStops.add(new Rect(0, 0, width, height));
		scrollStops.add(new Rect(width, 0, width * 2, height));
		if (stopCount > 2)
			scrollStops.add(new Rect(width * 2, 0, width * 3, height));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		DLog.v("Calling Touch event");
		pointerIsUp = false;
		// A fling fast enough to snap comes back handled; a slow fling or a plain drag ends
		// unhandled on ACTION_UP and falls through to snapClosest.
		boolean handled = detector.onTouchEvent(e);
		if (!handled) //GestureDetector doesn't handle the up event?
			if (e.getAction() == MotionEvent.ACTION_UP) {
				pointerIsUp = true;
				snapClosest();
			}
		
		// Consumes every event so the detector sees the whole gesture.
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
	 * A positive velocityX, with the finger moving right, selects snapRight, which goes to a lower
	 * scroll position.
	 */
	private void snapViews(boolean snapRight) {
		
		if(snapRight)
			snapRight();
		else
			snapLeft();
	}
	
	/**
	 * Takes the largest stop left edge below x. Example: x 500 with left edges 0, 480 and 960
	 * scrolls to 480; at or before the first stop nothing moves.
	 */
	private void snapRight() {
		DLog.v("HeadlineScroll", "Calling snapRight");

		int x = super.getScrollX();
		int closestChild = Integer.MIN_VALUE;
		for (Rect r : scrollStops) {
			if (r.left < x && r.left > closestChild)
				closestChild = r.left;
		}
				
		if (closestChild != Integer.MIN_VALUE)
			this.customSmoothScrollTo(closestChild, super.getScrollY());
		
		DLog.v("HeadlineScroll", "Closest stop: " + closestChild);

	}
	
	/**
	 * Uses right edges: it takes the smallest right edge past x. Example: x 500 with 480-wide
	 * stops gives 960, which is the next stop's left edge.
	 */
	private void snapLeft() {
		DLog.v("HeadlineScroll", "Calling snapLeft");

		int x = super.getScrollX();
		int closestChild = Integer.MAX_VALUE;
		for (Rect r : scrollStops) {
			if (r.right > x && r.right < closestChild)
				closestChild = r.right;
		}
		
		if (closestChild != Integer.MAX_VALUE)
			this.customSmoothScrollTo(closestChild, super.getScrollY());
		
		DLog.v("HeadlineScroll", "Closest stop: " + closestChild);

	}
	
	
	/**
	 * Walks up from the runtime class to HorizontalScrollView and reads its private mScroller, so
	 * that animations started here are the ones the parent advances when it computes its scroll.
	 * Any of the caught exceptions is printed and leaves scroller null.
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
	 * Falls back to the platform smoothScrollBy when the scroller is null; otherwise it animates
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
	 * Turns an absolute target into a delta from the current scroll.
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

				// A fling at or below 750 px/s returns false, so onTouchEvent's ACTION_UP path
				// snaps to the nearest stop.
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
