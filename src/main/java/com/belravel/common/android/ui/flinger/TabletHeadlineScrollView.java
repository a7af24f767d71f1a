/*
 * Pages a horizontal row in steps of one view width and snaps to one of three stops after each
 * gesture. onSizeChanged rebuilds the stops from the new width, and the first onLayout after
 * construction jumps straight to the stop picked by startIndex. Touch events skip the parent's own
 * handling and go to a GestureDetector. Drags follow the finger, fast flings move to the next stop
 * in the fling's direction, and a slower release settles on the nearest stop. Snaps run through
 * the parent's OverScroller, read by reflection, so their duration grows with distance.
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
import com.belravel.common.android.util.config.BaseConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

//Horizontal scroll view that does scroll stops for headlines
public class TabletHeadlineScrollView extends HorizontalScrollView {

    public static SizeChangeListener sizeChangeListener;
    private GestureDetector detector;
    private HorizontalScrollGestureDetector gesture_listener;
    /**
     * Lets the inner gesture listener call this view's private snapping methods.
     */
    private TabletHeadlineScrollView self;
    /**
     * Snap targets, three per width. Snapping reads only each rect's left edge, and snapToChild
     * also uses top.
     */
    private List<Rect> scrollStops;
    private OverScroller scroller;
    private ScrollUpdateListener listener;
    /**
     * Stop index to jump to on the next layout; -1 means no jump is pending.
     */
    private int startIndex;
    private int viewWidth;
    boolean pointerIsUp;

    public TabletHeadlineScrollView(Context context) {
        super(context);
        init(context);
    }

    public TabletHeadlineScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabletHeadlineScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setHorizontalScrollBarEnabled(false);
        super.setHorizontalFadingEdgeEnabled(false);
        initScroller();
        // Index 1 is the middle of the three stops, so the first layout shows the center page with
        // one page of room on each side.
        startIndex = 1;
        this.scrollStops = new ArrayList<Rect>();
        gesture_listener = new HorizontalScrollGestureDetector();
        detector = new GestureDetector(gesture_listener);
        self = this;
    }

    public void setScrollUpdateListener(ScrollUpdateListener list) {
        this.listener = list;
    }

    public void snapToChild(int index) {
        DLog.v("HeadlineScroll", "calling snapToChild(): index: " + index + " scrollStops.size(): " + scrollStops.size());
        // Out-of-range indexes are ignored, including any call before the first size change, while
        // the list is still empty.
        if (index < scrollStops.size()) {
            Rect childBounds = scrollStops.get(index);
            super.scrollTo(childBounds.left, childBounds.top);
            DLog.v("HeadlineScroll", "Current position: " + super.getScrollX());
        }
    }

    public void setStartIndex(int index) {
        this.startIndex = index;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A layout pass calls onSizeChanged before onLayout, so the stops for the new width
        // already exist here.
        if (startIndex >= 0) {
            snapToChild(startIndex);
        }
        // Cleared after one use so later layouts, such as after a child changes, don't pull the
        // view back to the start stop.
        startIndex = -1;
    }

    /**
     * Stops are the left edges of three view-wide pages. For w = 800 they are at 0, 800 and 1600.
     * Each call replaces the stops from the previous size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DLog.v("HeadlineScroll", "Calling onSizeChanged in HF: w: " + w + " h: " + h + " oldw: " + oldw + " oldh: " + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        scrollStops.clear();
        scrollStops.add(new Rect(0, 0, w, h));
        scrollStops.add(new Rect(w, 0, w * 2, h));
        scrollStops.add(new Rect(w * 2, 0, w * 3, h));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!detector.onTouchEvent(event)) {
            // A fling that passed the velocity check counts as handled and has already snapped, so
            // only a slow release lands here and settles on the nearest stop.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pointerIsUp = true;
                snapClosest();
            }
        }
        // Returning true keeps the rest of the gesture coming here; the parent's onTouchEvent is
        // never called, so its own drag and fling scrolling never runs.
        return true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Passes the new position and the step since the last call, e.g. moving from 800 to
            // 760 gives dx -40.
            listener.onScrollUpdate(l, t, l - oldl, t - oldt);
        }
    }

    public void snapClosest() {
        int x = super.getScrollX();
        // MIN_VALUE doubles as "nothing found". Example with stops 0, 800, 1600 and x = 1000:
        // distances 1000, 200, 600, so the view scrolls to 800. With no stops, nothing scrolls.
        int closest = Integer.MIN_VALUE;
        for (Rect r : scrollStops) {
            if (Math.abs(x - (r.left)) < Math.abs(x - closest)) {
                closest = r.left;
            }
        }
        if (closest != Integer.MIN_VALUE) {
            this.customSmoothScrollTo(closest, super.getScrollY());
        }
    }

    private void snapViews(boolean right) {
        if (right) {
            snapRight();
        } else {
            snapLeft();
        }
    }

    /**
     * Picks the largest stop strictly left of x, e.g. x = 1000 gives 800; a view sitting exactly
     * on a stop moves one full page back.
     */
    private void snapRight() {
        int x = super.getScrollX();
        int closest = Integer.MIN_VALUE;
        for (Rect r : scrollStops) {
            if (r.left < x && r.left > closest) {
                closest = r.left;
            }
        }
        if (closest != Integer.MIN_VALUE) {
            this.customSmoothScrollTo(closest, super.getScrollY());
        }
    }

    /**
     * Picks the smallest stop strictly right of x, e.g. x = 1000 gives 1600; at x = 1600 no stop
     * qualifies and nothing moves.
     */
    private void snapLeft() {
        DLog.v("HeadlineScroll", "Calling snapLeft");
        int x = super.getScrollX();
        int closest = Integer.MAX_VALUE;
        for (Rect r : scrollStops) {
            if (r.left > x && r.left < closest) {
                closest = r.left;
            }
        }
        if (closest != Integer.MAX_VALUE) {
            this.customSmoothScrollTo(closest, super.getScrollY());
        }
    }

    private class HorizontalScrollGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Pixels per second, the unit GestureDetector uses for fling velocities.
         */
        private static final float MIN_SNAP_VELOCITY = 750;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the movement since the last scroll event, positive when the finger
            // moves left, so the content follows the finger.
            self.smoothScrollBy((int) distanceX, 0);
            DLog.v("HeadlineScroll", "OnScroll:  X: " + distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean success = false;
            pointerIsUp = true;
            if (Math.abs(velocityX) > MIN_SNAP_VELOCITY) {
                // Positive velocityX means the finger moved right, which reveals content further
                // left, so snapRight goes to a lower x.
                self.snapViews((velocityX > 0) ? true : false);
                DLog.v("HeadlineScroll", "OnFling: met min vleocity: " + velocityX);
                success = true;
            } else {
                DLog.v("HeadlineScroll", "OnFling: did not meet velocity: " + velocityX);
            }
            return success;
        }
    }

    //Grabs the parent's private scroller so scrolls can be started with a custom duration
    private void initScroller(){
        Field scrollView;
        try {
            // Climbs the class chain so the lookup still finds the field when this view is
            // subclassed.
            Class parentClass = this.getClass();
            do {
                parentClass = parentClass.getSuperclass();
            } while (!parentClass.getName().equals("android.widget.HorizontalScrollView"));
            DLog.v("Scroller", "class: " + parentClass.getName());
            scrollView = parentClass.getDeclaredField("mScroller");
            scrollView.setAccessible(true);
            // On failure, scroller stays null and customSmoothScrollBy falls back to the parent's
            // smoothScrollBy.
            scroller = (OverScroller) scrollView.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void customSmoothScrollBy(int dx, int dy) {
        if(scroller == null){
            this.smoothScrollBy(dx, dy);
        } else if (getChildCount() != 0) {
            // Duration in milliseconds is distance over SCROLL_VELOCITY. With DISPLAY_WIDTH 800
            // the speed is 1.6 px/ms, so an 800-pixel snap takes 500 ms.
            int duration = (int) ((Math.abs(dx) / (SCROLL_VELOCITY)));
            float velocity = ((float)dx / duration) * 1000;
            // Advances any running animation first so the new scroll starts from the current
            // position.
            scroller.computeScrollOffset();
            scroller.startScroll(getScrollX(), getScrollY(), dx, 0, duration);
            // Redrawing makes the parent's computeScroll step the scroller frame by frame.
            invalidate();
        }
    }

    public void customSmoothScrollTo(int x, int y) {
        if (scroller != null) {
            // Brings getScrollX up to date with a running animation before the delta is taken.
            scroller.computeScrollOffset();
        }
        customSmoothScrollBy(x - getScrollX(), y - getScrollY());
    }

    /**
     * Pixels per millisecond: two display widths per second.
     */
    private static final float SCROLL_VELOCITY = (BaseConfig.DISPLAY_WIDTH * 2) / 1000f;

    public static interface ScrollUpdateListener {

        /**
         * l and t are the new scroll position; dx and dy are the change since the previous
         * position.
         */
        void onScrollUpdate(int l, int t, float dx, float dy);
    }
}
