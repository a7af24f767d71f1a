/*
 * Draws a head-to-head bar: a left bar for the home value and a right bar for the away value, both
 * growing outward from the view's horizontal centre over an empty-coloured track. setValue turns a
 * HeadToHeadGraphStatValue into pixel widths and sets dims_set; onDraw always fills the
 * transparent background and draws the tracks and bars only once dims_set is true. The Paint
 * objects built in init are shared by every draw, so the colour, stroke and style setters change
 * them in place.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.HeadToHeadGraphStatValue;
import com.belravel.common.android.util.config.BaseConfig;

public class WeightedBarView extends View
{
	private Paint leftPaint;
	private Paint rightPaint;
	private Paint emptyPaint;
	private Paint bgPaint;

	private HeadToHeadGraphStatValue value;
	float percentage = 0.0f;
	private int left_color = 0xFFFF0000;
	private int right_color = 0xFF00FF00;
	private int empty_color = 0xFF434446;
	private int stroke_width = 0;
	private Context context;
	/**
	 * Pixel widths written by setValue and read by onDraw; the empty widths are the track lengths
	 * and the others the filled lengths.
	 */
	private int left_width;
	private int right_width;
	private int right_empty_width;
	private int left_empty_width;
	private RectF rect;
	private RectF right_rect;
	private RectF right_empty_rect;
	private RectF left_rect;
	private RectF left_empty_rect;
	/**
	 * False until setValue runs, so onDraw draws only the background before then.
	 */
	private boolean dims_set;
	/**
	 * Bottom edge of every bar rectangle; bars are drawn from the top of the view down to this
	 * height, not to the view height.
	 */
	private int bar_thickness;

	public WeightedBarView(Context context,AttributeSet attrs, int defStyles)
	{
		super(context,attrs,defStyles);
		this.context = context;
		init();
	}

	public WeightedBarView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		this.context = context;
		init();
	}

	public WeightedBarView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}
	
	private void init(){
		leftPaint = new Paint();
		leftPaint.setColor(left_color);
		leftPaint.setStrokeWidth(stroke_width);

		rightPaint = new Paint();
		rightPaint.setColor(right_color);
		rightPaint.setStrokeWidth(stroke_width);

		emptyPaint = new Paint();
		emptyPaint.setColor(empty_color);
		emptyPaint.setStyle(Style.FILL);
		emptyPaint.setStrokeWidth(stroke_width);

		bgPaint = new Paint();
		bgPaint.setColor(Color.TRANSPARENT);
		bgPaint.setStrokeWidth(stroke_width);

		bar_thickness = UiUtils.pixelsFromDips(6,context);

		rect = new RectF();
		right_rect = new RectF();
		right_empty_rect = new RectF();
		left_rect = new RectF();
		left_empty_rect = new RectF();
	}

	/**
	 * No invalidate here, so the new stroke shows at the next redraw.
	 */
	public void setStrokeWidth(int stroke){
		stroke_width = stroke;
		leftPaint.setStrokeWidth(stroke_width);

		rightPaint.setStrokeWidth(stroke_width);

		emptyPaint.setStrokeWidth(stroke_width);
	}

	public void setPaintStyle(Style style){
		leftPaint.setStyle(style);

		rightPaint.setStyle(style);

		emptyPaint.setStyle(style);
	}

	/**
	 * Each side's track is half of BaseConfig.DISPLAY_WIDTH scaled by its max against the overall
	 * max, and its filled bar is its value scaled against its own max. With DISPLAY_WIDTH 720, max
	 * 100, homeMax 50, homeValue 25: track 360*50/100 = 180, bar 25*180/50 = 90. stat must be
	 * non-null, and max, homeMax and awayMax are divisors.
	 */
	public void setValue(HeadToHeadGraphStatValue stat)
	{
		value = stat;
		float left_empty = ((BaseConfig.DISPLAY_WIDTH/2) *stat.homeMax) / stat.max;
		float left = (stat.homeValue*left_empty)/stat.homeMax;
		
		float right_empty = ((BaseConfig.DISPLAY_WIDTH/2)*stat.awayMax)/stat.max;
		float right = (stat.awayValue*right_empty)/stat.awayMax;
		
		left_empty_width = (int)left_empty;
		left_width = (int)left;
		right_empty_width = (int)right_empty;
		right_width = (int)right;

		dims_set = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		int padding = 0;
		int width = getWidth();
		int height = getHeight();
		
		rect.set(padding,padding, width-padding, height-padding);
		canvas.drawRect(rect,bgPaint);

		if(dims_set){
			DLog.v("Calling onDraw in weighted view with dims set");
			// An 8 px gap from the centre is kept on a side only when its filled width is
			// non-zero, and it shifts both the track and the bar on that side.
			int left_space = (left_width==0)?0:8;
			int right_space = (right_width==0)?0:8;
			
			// The left rectangles end at the centre minus the gap and extend left by their width;
			// with width 400 and the widths above, the track spans 12 to 192 and the bar 102 to
			// 192.
			left_empty_rect.set((width/2)-left_empty_width+padding-left_space,padding,(width/2)-left_space,bar_thickness);
			left_rect.set((width/2)-left_width+padding-left_space,padding,(width/2)-left_space,bar_thickness);

			right_empty_rect.set((width/2)+right_space,padding,(width/2)+right_empty_width+right_space,bar_thickness);
			right_rect.set((width/2)+right_space,padding,(width/2)+right_width+right_space,bar_thickness);
			
			// Tracks are drawn before bars so each filled bar paints over its own track.
			canvas.drawRect(left_empty_rect,emptyPaint);
			canvas.drawRect(left_rect,leftPaint);
			canvas.drawRect(right_empty_rect,emptyPaint);
			canvas.drawRect(right_rect,rightPaint);

		}
	}

	public void setPercentage(float percentage)
	{
		this.percentage = percentage;
		invalidate();
	}
	
	/**
	 * Unlike setEmptyColor, the left and right colour setters don't invalidate, so the change
	 * shows at the next redraw.
	 */
	public void setLeftColor(int color){
		left_color = color;
		leftPaint.setColor(color);
	}
	public void setRightColor(int color){
		right_color = color;
		rightPaint.setColor(color);
	}
	public void setEmptyColor(int color)
	{
		empty_color = color;
		emptyPaint.setColor(color);
		invalidate();
	}
}
