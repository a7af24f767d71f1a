/*
 * Pages through arbitrary child views placed side by side in one horizontal LinearLayout, which is
 * the scroll view's single child. addView appends into that row, and each onLayout records every
 * child's bounds, which the snapping methods use as stops. Gestures go to a GestureDetector: drags
 * scroll freely, fast flings move to the neighbouring child, a slow release snaps to the nearest
 * child and a tap is reported. A FlingerListener, when set, hears of child count changes, the
 * child picked by each snap and taps; the static sizeChangeListener is shared by all instances and
 * told of size changes.
 */
package com.belravel.common.android.ui.flinger;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belravel.common.android.ui.SizeChangeListener;

import java.util.ArrayList;
import java.util.List;

public class HorizontalFlingerLayout extends HorizontalScrollView 
{
	/**
	 * Row holding all added views; init adds it through super.addView, so it stays the only direct
	 * child.
	 */
	private LinearLayout child_layout;
	/**
	 * Count of views added through addView, reset by removeAllViews.
	 */
	private int children;
	
	private int startIndex;
	
	private HorizontalFlingerLayout self;
	private GestureDetector detector;
	private FlingerListener flinger_listener;
	private HorizontalScrollGestureDetector gesture_listener;
	public static SizeChangeListener sizeChangeListener;

	/**
	 * Each child's rect as laid out in the row; snapping compares their left edges with the scroll
	 * position.
	 */
	private List<Rect> child_bounds;
	
	/**
	 * Size requested for the row; a negative value means MATCH_PARENT.
	 */
	private int childWidth, childHeight;
	
	public HorizontalFlingerLayout(Context context)
	{
		super(context);
		init(context);
	}

	public HorizontalFlingerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public HorizontalFlingerLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		super.setHorizontalScrollBarEnabled(false);
		super.setHorizontalFadingEdgeEnabled(false);
		
		childWidth = -1;
		childHeight = -1;
		children = 0;
		startIndex = -1;
		child_bounds = new ArrayList<Rect>();
		gesture_listener = new HorizontalScrollGestureDetector();
		detector = new GestureDetector(gesture_listener);
		child_layout = new LinearLayout(context);
		child_layout.setOrientation(LinearLayout.HORIZONTAL);
		int width = childWidth < 0 ? LayoutParams.MATCH_PARENT:childWidth;
		int height = childHeight < 0 ? LayoutParams.MATCH_PARENT:childHeight;
		super.addView(child_layout, new FrameLayout.LayoutParams(width, height));
		self = this;
	}
	
	
	/**
	 * Only this single-argument overload redirects into the row. The selected index it reports
	 * comes from the bounds of the last layout, which do not yet include the new child.
	 */
	@Override
	public void addView(View v)
	{
		child_layout.addView(v);
		children++;
		if (flinger_listener != null)
			flinger_listener.onChildCountChanged(children, getSelectedIndex());
	}
	
	/**
	 * Jumps without animation and without telling the listener; it is ignored until a layout fills
	 * child_bounds.
	 */
	public void snapToChild(int index)
	{
		
		if (index < child_bounds.size())
		{
			Rect bounds = child_bounds.get(index); 
			super.scrollTo(bounds.left, bounds.top);
		}
	}
	
	@Override
	public void removeAllViews()
	{
		child_layout.removeAllViews();
		children = 0;
		child_bounds.clear();
		// This is the private smooth scroll. child_bounds is emptied first, so no removed child
		// is reported as selected.
		this.scrollTo(0);
		
		if (flinger_listener != null)
			flinger_listener.onChildCountChanged(children, getSelectedIndex());
	}
	
	public void setStartIndex(int index)
	{
		startIndex = index;
	}
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		
		computeBounds();
		
		// Runs after computeBounds so the bounds exist; clearing startIndex afterwards keeps later
		// layouts from moving the view.
		if (startIndex >= 0)
			snapToChild(startIndex);
		
		startIndex = -1;
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null)
			sizeChangeListener.notifySizeChange(w, h, oldw, oldh);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// A tap's release is handled by onSingleTapUp and a fast fling by onFling; other releases
		// come back unhandled and snap to the nearest child.
		boolean handled = detector.onTouchEvent(e);
		if (!handled) //GestureDetector doesn't handle the up event?
			if (e.getAction() == MotionEvent.ACTION_UP)
				snapClosest();
			
		return true;
	}
	
	
	/**
	 * Reads positions after super.onLayout has placed the row's children.
	 */
	private void computeBounds()
	{
		child_bounds = new ArrayList<Rect>();
		
		for (int x=0; x < child_layout.getChildCount(); x++)
		{
			View v = child_layout.getChildAt(x);
			child_bounds.add(new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
		}
		
		if (child_bounds.size() == 13)
		{
			StringBuffer b = new StringBuffer();
			b.append("Child left bounds: ");
			for (int x=0; x < child_bounds.size(); x++)
			{
				Rect r = child_bounds.get(x);
				b.append(r.left + " ");
			}
		}
	}
	
	
	/**
	 * Example: at scroll 250, with 480-wide children at 0, 480 and 960, it picks 480 (230 away)
	 * over 0 (250 away).
	 */
	public void snapClosest()
	{
		
		int x = super.getScrollX();
		
		int closestChild = Integer.MIN_VALUE;
		
		for (Rect r : child_bounds)
		{
			if (Math.abs(x - r.left) < Math.abs(x-closestChild))
				closestChild = r.left;
		}
		
		if (closestChild != Integer.MIN_VALUE)
			scrollTo(closestChild);
		
	}
	
	private void snapViews(boolean snapRight)
	{
		
		if(snapRight)
			snapRight();
		else
			snapLeft();
	}
	
	/**
	 * Takes the largest child left edge below the scroll position; nothing moves at or before the
	 * first child.
	 */
	private void snapRight()
	{
		int x = super.getScrollX();
		int closestChild = Integer.MIN_VALUE;
		for (Rect r : child_bounds)
		{
			if (r.left < x && r.left > closestChild)
				closestChild = r.left;
		}
				
		if (closestChild != Integer.MIN_VALUE)
			scrollTo(closestChild);
	}
	
	/**
	 * Takes the smallest child left edge above the scroll position; nothing moves once at or past
	 * the last child.
	 */
	private void snapLeft()
	{
		int x = super.getScrollX();
		int closestChild = Integer.MAX_VALUE;
		for (Rect r : child_bounds)
		{
			if (r.left > x && r.left < closestChild)
				closestChild = r.left;
		}
		
		if (closestChild != Integer.MAX_VALUE)
			scrollTo(closestChild);
	}
	
	
	/**
	 * Private overload used by every snap: it tells the listener which index has its left edge at
	 * pos, before the animation toward pos starts.
	 */
	private void scrollTo(int pos)
	{
		for (int x=0; x < child_bounds.size(); x++)
			if (pos == child_bounds.get(x).left && flinger_listener != null)
				flinger_listener.onSelectedChildChanged(x);
			
		super.smoothScrollTo(pos, super.getScrollY());
	}
	
	
	/**
	 * Needs an exact match, so it returns -1 while the view rests between children or an animation
	 * is under way.
	 */
	private int getSelectedIndex()
	{
		int x = super.getScrollX();
		int index = -1;
		for (int i = 0; i < child_bounds.size(); i++)
			if (x == child_bounds.get(i).left)
				return i;
			
		return index;
	}
	
	
	public void setFlingerListener(FlingerListener listener)
	{
		flinger_listener = listener;
	}
	
	/**
	 * Sizes the whole row, not each child; the row's layout params exist because init added it
	 * with them.
	 */
	public void setChildWidth(int val)
	{
		childWidth = val;
		child_layout.getLayoutParams().width = childWidth < 0 ? LayoutParams.MATCH_PARENT:childWidth;
		child_layout.requestLayout();
	}
	
	public void setChildHeight(int val)
	{
		childHeight = val;
		child_layout.getLayoutParams().height = childHeight < 0 ? LayoutParams.MATCH_PARENT:childHeight;
		child_layout.requestLayout();
	}
	
	
	
	private class HorizontalScrollGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		private static final float MIN_SNAP_VELOCITY = 750.0f;
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			self.smoothScrollBy((int)distanceX, 0);
			return true;
		}
		
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean retVal = true;

				// A fling above 750 px/s moves one child; a positive velocityX, with the finger
				// moving right, selects snapRight toward lower scroll positions.
				if ((Math.abs(velocityX) > MIN_SNAP_VELOCITY))
					snapViews((velocityX > 0));
				else
					retVal = false;
					
			return retVal;
		}
		
		
		/**
		 * Returning true marks the release as handled, so a tap does not also snap.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			if (flinger_listener != null)
				flinger_listener.onFlingerClicked();
			
			return true;
		}
		
	}

}
