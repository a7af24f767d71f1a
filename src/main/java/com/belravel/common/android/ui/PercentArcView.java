package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PercentArcView extends View
{
	private int stroke_width;
	float percentage = 0;
	/**
	 * The default colors carry no alpha byte, so both arcs are fully transparent until a color is
	 * set.
	 */
	private int full_color = 0xFFFFFF;
	private int empty_color = 0x000000;
	private boolean fill_circle;
	private Paint fullPaint;
	private Paint emptyPaint;
	private RectF rect;
	private Context context;
	
    public PercentArcView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    public PercentArcView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PercentArcView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
     
    private void init()
    {
		//default settings
    	stroke_width = UiUtils.pixelsFromDips(3, context);
		
    	// Both paints stroke at 3 dp by default. The full arc is drawn over the empty one, so they
    	// share a width.
    	fullPaint = new Paint();
    	fullPaint.setColor(full_color);
    	fullPaint.setAntiAlias(true);
    	fullPaint.setStyle(Paint.Style.STROKE);
    	fullPaint.setStrokeWidth(stroke_width);
    	
    	emptyPaint = new Paint();
    	emptyPaint.setColor(empty_color);
    	emptyPaint.setAntiAlias(true);
    	emptyPaint.setStyle(Paint.Style.STROKE);
    	emptyPaint.setStrokeWidth(stroke_width);
    	
    	rect = new RectF();
    }

	/**
	 * Set the stroke width for this view in pixels.
	 * 
	 * @param stroke the pixel width
	 */
	public void setStrokeWidth(int stroke)
	{
		// Does not invalidate; the new width shows on the next redraw.
		stroke_width = stroke;
		fullPaint.setStrokeWidth(stroke_width);
		emptyPaint.setStrokeWidth(stroke_width);
	}
	
	/**
	 * Set the style of both the full and empty arc paints. See {@link Paint.Style}
	 * @param style
	 */
	public void setPaintStyle(Paint.Style style)
	{
		fullPaint.setStyle(style);
		emptyPaint.setStyle(style);
		invalidate();
	}
	
	/**
	 * Set the color of this view to a solid color.
	 * 
	 * @param color the new color
	 */
	public void fullCircle(int color)
	{
		// Switches drawArc to pie mode and sets percentage to 1, so the full paint covers the
		// whole disc. A later setFullColor or setEmptyColor turns pie mode off but leaves both
		// paints in FILL style.
		fill_circle =true;
		fullPaint.setStyle(Paint.Style.FILL);
		fullPaint.setColor(color);
		full_color = color;
		percentage = 1;
		emptyPaint.setStyle(Paint.Style.FILL);
		invalidate();
	}

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // The square is built from the width only, inset 8 pixels per side; the height is not
        // used. Example: width 100 gives a box from 8 to 92.
        rect.set(1+7,1+7,this.getWidth()-1-7, this.getWidth()-1-7);
        // Angles start at -90, the top of the circle, and sweep clockwise. The empty ring is drawn
        // first and the full arc over it.
        canvas.drawArc(rect, -90, 360, fill_circle, emptyPaint);
		
		// Example: percentage 0.25 sweeps 90 degrees, from the top to the right-hand side. Values
		// are not clamped.
		canvas.drawArc(rect, -90, 360*percentage, fill_circle, fullPaint);
    }
    
    /**
     * Set the ratio of full to empty for this view. Range is 0 to 1.
     * 
     * @param percentage the new ratio.
     */
	public void setPercentage(float percentage)
	{
		this.percentage = percentage;
		invalidate();
	}

	/**
	 * Set the color of the arc that represents the completed portion for this view.
	 * 
	 * @param full the color.
	 */
	public void setFullColor(int full)
	{
		fill_circle = false;
		full_color = full;
		fullPaint.setColor(full);
		invalidate();
	}

	/**
	 * Set the color of the arc that represents the non-completed portion for this view.
	 * 
	 * @param empty the color.
	 */
	public void setEmptyColor(int empty)
	{
		fill_circle = false;
		empty_color = empty;
		emptyPaint.setColor(empty);
		invalidate();
	}
}
