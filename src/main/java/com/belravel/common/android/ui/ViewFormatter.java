/*
 * Static-free helpers that find a widget by id inside an Activity or a View and fill it with text,
 * a bitmap, a resource, a URI or a visibility, each returning the widget so calls can be chained.
 * Most overloads only look up the view and hand off to the one per-widget method that does the
 * work, so the null and empty rules live in those core methods. Only the image path touches shared
 * state, registering bitmaps with ThumbnailCache when BaseConfig.IS_GINGERBREAD is set.
 */
package com.belravel.common.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.BaseConfig;

public class ViewFormatter
{
	

	public TextView formatTextView(Activity activity, int id, String text)
	{
		return formatTextView(activity,id,text,false);
	}
	public TextView formatTextView(Activity activity, int id, String text, boolean setVisibility)
	{
		TextView tv = (TextView)activity.findViewById(id);
		return formatTextView(tv,text,setVisibility);
	}

	public TextView formatTextView(TextView tv , String text)
	{
		return formatTextView(tv,text,false);
	}
	/**
	 * Core text method: a null tv is a no-op. Null or empty text with setVisibility hides the view
	 * as GONE and leaves its old text; without setVisibility it writes the empty value instead.
	 * Non-empty text is always written, and the view is made VISIBLE only when setVisibility is
	 * true.
	 */
	public TextView formatTextView(TextView tv, String text, boolean setVisibility)
	{
		if(tv!=null){
			if(text == null || text.length()==0){
				if(setVisibility)
					tv.setVisibility(View.GONE);
				else
					tv.setText(text);
			}
			else{
				tv.setText(text);
				if(setVisibility)
					tv.setVisibility(View.VISIBLE);
			}
		}
		return tv;
	}

	public TextView formatTextView(View v, int id, String text)
	{
		return formatTextView(v,id,text,false);
	}
	
	public TextView formatTextView(View v, int id, String text,int background){
		return formatTextView(v,id,text,false,background);
	}
	
	/**
	 * The looked-up view is dereferenced for the background before any null check, so id must
	 * resolve to a TextView inside v or this throws NullPointerException.
	 */
	public TextView formatTextView(View v, int id, String text, boolean setVisibility, int background)
	{
		TextView tv = (TextView)v.findViewById(id);
		tv.setBackgroundColor(background);
		return formatTextView(tv,text,setVisibility);
	}

	public TextView formatTextView(View v, int id, String text, boolean setVisibility)
	{
		TextView tv = (TextView)v.findViewById(id);
		return formatTextView(tv,text,setVisibility);
	}
	
	/**
	 * A text_id of 0 counts as no resource and keeps the current text.
	 */
	public TextView formatTextView(View v, int id, int text_id)
	{
		TextView tv = (TextView)v.findViewById(id);
		if(tv!=null){
			if(text_id != 0)
				tv.setText(text_id);
		}
		return tv;
	}

	
	/**
	 * text_size is read as dip units; tv must be non-null.
	 */
	public TextView formatTextView(TextView tv, int text_size)
	{
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, text_size);
		return tv;
	}


	public Button formatButton(View v, int id, String text)
	{
		Button b = (Button)v.findViewById(id);
		// A null text keeps the button's existing label.
		if(text!=null && b!=null)
			b.setText(text);
		return b;
	}

	
	
	public ImageView formatImageView(ImageView iv, Bitmap image)
	{
		return formatImageView(iv,image,false);
	}
	@SuppressLint("NewApi")
	public ImageView formatImageView(ImageView iv, Bitmap image,boolean setVisibility)
	{
		// A null image hides the view as GONE whatever setVisibility says.
		if(iv!=null){
				if(image == null){
						
					iv.setVisibility(View.GONE);
				}
				else{
					// When the flag is set, the bitmap being replaced is passed to removeReference
					// before setImageBitmap swaps it out; doing it later would target the new
					// image instead.
					if(BaseConfig.IS_GINGERBREAD && iv.getDrawable()!=null && iv.getDrawable() instanceof BitmapDrawable){
						ThumbnailCache.removeReference(((BitmapDrawable)iv.getDrawable()).getBitmap(),iv);
					}
					
					iv.setVisibility(View.VISIBLE);
					iv.setImageBitmap(image);
					if(BaseConfig.IS_GINGERBREAD){
						// The new bitmap is registered against this view only after it is shown,
						// pairing with the removeReference above on the next swap.
						ThumbnailCache.addReference(image,iv);
					}
				}
		}
		return iv;
	}

	public ImageView formatImageView(View v, int id, Bitmap image)
	{
		return formatImageView(v,id,image,false);
	}
	public ImageView formatImageView(View v, int id, Bitmap image,boolean setVisibility)
	{
		ImageView iv = (ImageView)v.findViewById(id);
		
		return formatImageView(iv,image,setVisibility);
	}

	public ImageView formatImageView(Activity activity, int id, Bitmap image)
	{
		return formatImageView(activity,id,image,false);
	}
	public ImageView formatImageView(Activity activity, int id, Bitmap image,boolean setVisibility)
	{
		ImageView iv = (ImageView)activity.findViewById(id);
		return formatImageView(iv,image);
	}

	public ImageView formatImageView(ImageView iv, int image_id)
	{
		if(iv!=null){
			if(image_id != 0)
				iv.setImageResource(image_id);
		}
		return iv;
	}
	public ImageView formatImageView(ImageView iv, String image_uri)
	{
		if(iv!=null){
			// A null or empty URI keeps the current image.
			if(image_uri != null && image_uri.length() != 0){
				
				iv.setImageURI(Uri.parse(image_uri));
			}
		}
		return iv;
	}

	public ImageView formatImageView(Activity activity, int id, int image_id)
	{
		ImageView iv = (ImageView) activity.findViewById(id);
		return formatImageView(iv, image_id);
	}
	public ImageView formatImageView(View v, int id, int image_res_id)
	{
		ImageView iv = (ImageView)v.findViewById(id);

		return formatImageView(iv, image_res_id);
	}
	public ImageView formatImageView(View v, int id, String image_uri)
	{
		ImageView iv = (ImageView)v.findViewById(id);

		return formatImageView(iv, image_uri);
	}


	/**
	 * v must be non-null; the Activity and View overloads pass on whatever findViewById returned.
	 */
	public View setViewVisibility(View v, int visibility)
	{
		v.setVisibility(visibility);
		return v;
	}

	public View setViewVisibility(Activity activity, int id, int visibility)
	{
		View v = activity.findViewById(id);
		return setViewVisibility(v,visibility);
	}
	public View setViewVisibility(View v, int id, int visibility)
	{
		View ret = v.findViewById(id);
		return setViewVisibility(ret,visibility);
	}




}
