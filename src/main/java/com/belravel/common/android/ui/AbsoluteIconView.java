/*
 * Draws bitmap icons at positions given as fractions of the view's width and height, with each
 * bitmap centred on its point. addIcon decodes a resource once, caches the bitmap by resource id
 * for later icons, appends an Icon to a copy-on-write list and posts a redraw. onDraw walks that
 * list and draws each visible icon. The view measures itself to its background's intrinsic size,
 * so the background sets the area the icons are placed in. Because redraws are posted, addIcon and
 * clearIcons can be called from any thread.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AbsoluteIconView extends View
{    
	public class Icon
	{
		/**
		 * Only read in onDraw, so changing it does not trigger a redraw by itself.
		 */
		public boolean visible;
		/**
		 * Fraction of the view width, for example 0.5 for the horizontal centre; y works the same
		 * way for height.
		 */
		float x;
	 	float y;
	 	Bitmap bitmap;
	 	
	 	public Icon(Bitmap btm, float x, float y)
	 	{
	 		this.bitmap = btm;
	 		this.x = x;
	 		this.y = y;
	 		
	 		this.visible = true;
	 	}
	}
    
    /**
     * Copy-on-write lets onDraw iterate a snapshot while other threads add icons; volatile because
     * clearIcons swaps in a new list.
     */
    private volatile List<Icon> icons = new CopyOnWriteArrayList<Icon>();
    private Map<Integer, Bitmap> iconBitmaps = new HashMap<Integer, Bitmap>();

    public AbsoluteIconView(Context context)
    {
        this(context, null);
    }
    
    public AbsoluteIconView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public AbsoluteIconView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public Icon addIcon(int resourceId, float x, float y)
    {
        Integer id = resourceId;
        Icon icon;
        // The lock makes the check and decode one step, so one resource is decoded once even with
        // concurrent callers.
        synchronized(iconBitmaps)
        {
            if(!iconBitmaps.containsKey(id))
            {
                Bitmap btm = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
                iconBitmaps.put(id, btm);
            }

            icon = new Icon(iconBitmaps.get(id), x, y);
        }
        icons.add(icon);
        
        postInvalidate();
        
        return icon;
    }
    
    public void clearIcons()
    {
    	icons = new CopyOnWriteArrayList<Icon>();
    	super.postInvalidate();
    }
    
    @Override
	 protected void onDraw(Canvas c)
	 {
	    super.onDraw(c);
	    
	    Paint p = new Paint();
		
	    for(Icon icon : icons)
	    {
	    	if(icon.visible)
	    		drawIcon(icon, c, p);
	    }
	 }
    
    private void drawIcon(Icon icon, Canvas c, Paint p)
    {
    	// Example: a width of 200 and x of 0.25 give a centre of 50, so a bitmap 40 pixels wide
    	// starts at 30.
    	float x_center = super.getWidth() * icon.x;
    	float y_center = super.getHeight() * icon.y;
    	
    	float x_origin = x_center - icon.bitmap.getWidth() / 2.0f;
    	float y_origin = y_center - icon.bitmap.getHeight() / 2.0f;
    	
    	c.drawBitmap(icon.bitmap, x_origin, y_origin, p);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
       
    	DLog.v("Calling onMeasure in AbsoluteIconView");
    	// Measure specs are ignored, so a view with no background takes no space.
    	if (super.getBackground() == null)
        {
       	  super.setMeasuredDimension(0, 0);
        }
        else
        {  
            int desiredWidth = super.getBackground().getIntrinsicWidth();
            int desiredHeight = super.getBackground().getIntrinsicHeight();
            
            super.setMeasuredDimension(desiredWidth, desiredHeight);
        }
    }
	
}
