package com.belravel.common.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.util.config.BaseConfig;

/**
 * ImageFormatter provides functionality to scale images to fit views and viewports.
 *
 */
public class ImageFormatter {
	
	/** Stores the specs of an image: the width and height */
	public static class ImageSpecs {
		/** The image width */
		public int width;
		/** The image height*/
		public int height;
		/** The image width (in density-independent pixels)*/
		public int dip_width;
		/** The image height (in density-independent pixels)*/
		public int dip_height;
		
		/**
		 * Pixel width of the display converted to density-independent pixels once per instance,
		 * from the values in BaseConfig.
		 */
		int dips = (int) (BaseConfig.DISPLAY_WIDTH / BaseConfig.DISPLAY_DENSITY_FACTOR);
		
		/**
		 * Holds the given pixel size plus its dip size. For example, 720 x 400 px at a density
		 * factor of 2.0 gives 360 x 200 dip, truncated toward zero.
		 */
		public ImageSpecs(int w, int h) {
			width = w;
			height = h;
			dip_width = (int) (width / BaseConfig.DISPLAY_DENSITY_FACTOR);
			dip_height = (int) (height / BaseConfig.DISPLAY_DENSITY_FACTOR);
		}
	}
	
	/**
	 * Shared by all calls and overwritten only when a context is given, so a call without a
	 * context reuses the last stored value. The start value 0 equals
	 * Configuration.ORIENTATION_UNDEFINED, which takes the landscape path.
	 */
	private static int orientation = 0;
	
	/**
	 * Public and mutable, so a change here affects every later landscape or unknown-orientation
	 * scaling.
	 */
	public static double LAND_FULL_WIDTH_IMAGE_HEIGHT_FRACTION = .70;
	/**
	 * Scales the given bitmap to the full display width (or, in landscape or unknown orientation,
	 * to a fraction of the display height) and puts it into the given image view
	 * 
	 * @param source the source bitmap that will be scaled to be a full-width image.
	 * @param image the image view that will show the bitmap our image scaler will generate
	 * @param context the context used to query device information
	 * @return the final specs of the scaled image that was put into the given image view
	 */
	public static ImageSpecs setFullWidthImage(Bitmap source, ImageView image, Context context) {
		if (context != null) {
			orientation = context.getResources().getConfiguration().orientation;
		}
		
		Bitmap img = null;
		if (source != null) {
			
			// Unknown orientation is scaled like landscape. Height is fixed and width follows the
			// aspect ratio. For example, a display height of 1080 gives 756 high, and a 400 x 300
			// source becomes 1008 x 756.
			if (isConfirmedLandscapeOrientation() || isUnknownOrientation()) {
				double final_height = LAND_FULL_WIDTH_IMAGE_HEIGHT_FRACTION * BaseConfig.DISPLAY_HEIGHT;
				double width = source.getWidth() * final_height / source.getHeight();
				int int_width = (int) width;
				int int_height = (int) final_height;
				
				DLog.v("Landscape image scaled to be :  w: " + int_width + " h: " + int_height);
				img = Bitmap.createScaledBitmap(source, int_width, int_height, true);
				
			} else {
				int fullW = BaseConfig.DISPLAY_WIDTH;
				// Integer math with the multiply done before the divide. For example, a 400 x 300
				// source on a 1080-wide display gives 810.
				int dispH = source.getHeight() * BaseConfig.DISPLAY_WIDTH / source.getWidth();
				
				img = Bitmap.createScaledBitmap(source, fullW, dispH, true);
			}
			
			if (img != null && image != null) {
				image.setImageBitmap(img);
				image.setVisibility(View.VISIBLE);
				return new ImageSpecs(img.getWidth(), img.getHeight());
			}
		} 
		
		// Reached when the source, the scaled bitmap or the view is null. The view is hidden, and
		// specs of 0 x 0 tell the caller nothing was shown.
		if (image != null) image.setVisibility(View.GONE);
		return new ImageSpecs(0,0);
	}
	
	/**
	 * Fills the background of a view with the image specified as a resource ID
	 * @param res_id the resource ID of the image that will be scaled and displayed
	 * @param view the view that will receive the scaled image as a background
	 * @param context the context used to query device information
	 * @return the final specs of the scaled image that was put into the given view
	 */
	public static ImageSpecs setFullWidthViewBackgroundDrawable(int res_id, View view, Context context) {
		Bitmap img = null;
		
		if (context != null) {
			orientation = context.getResources().getConfiguration().orientation;
		}
		
		// Decodes the resource at full size before any scaling.
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), res_id);
		if (source != null) {
			if (isConfirmedLandscapeOrientation() || isUnknownOrientation()) {
				double final_height = LAND_FULL_WIDTH_IMAGE_HEIGHT_FRACTION * BaseConfig.DISPLAY_HEIGHT;
				double width = source.getWidth() * final_height / source.getHeight();
				int int_width = (int) width;
				int int_height = (int) final_height;
				
				DLog.v("Landscape image scaled to be :  w: " + int_width + " h: " + int_height);
				img = Bitmap.createScaledBitmap(source, int_width, int_height, true);
				
			} else {
				int fullW = BaseConfig.DISPLAY_WIDTH;
				int dispH = source.getHeight() * BaseConfig.DISPLAY_WIDTH / source.getWidth();
				img = Bitmap.createScaledBitmap(source, fullW, dispH, true);
			}
			
			if (img != null && view != null) {
				view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), img));
				view.setVisibility(View.VISIBLE);
				return new ImageSpecs(img.getWidth(), img.getHeight());
			}
		} 
		
		if (view != null) view.setVisibility(View.GONE);
		return new ImageSpecs(0,0);
		
	}
	
	/**
	 * Sets the background of a view to scale to the width specified instead of the entire device width
	 * @param res_ID the resource ID of the image that will be set as the background of the specified view
	 * @param view the view whose background will receive the scaled image
	 * @param set_width the width we will scale the image to
	 * @param context the context used to query device information
	 * @return the final specs of the image that was put into the background of the given view
	 */
	public static ImageSpecs setBackgroundDrawableWithWidth(int res_ID, View view, int set_width, Context context) {
		
		Bitmap source = BitmapFactory.decodeResource(context.getResources(), res_ID);
		int final_width = set_width;
		// Height follows the requested width at the source aspect ratio, ignoring orientation.
		int final_height = source.getHeight() * final_width / source.getWidth();
		Bitmap img = Bitmap.createScaledBitmap(source, final_width, final_height, true);
		
		if (img != null && view != null) {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), img));
			view.setVisibility(View.VISIBLE);
			return new ImageSpecs(img.getWidth(), img.getHeight());
		}
		
		if (view != null) view.setVisibility(View.GONE);
		return new ImageSpecs(0,0);
	}
	
	/**
	 * Returns quietly if any argument is null. The scale type is FIT_CENTER either way; bounds are
	 * adjusted only when the bitmap is at least as wide as the viewport.
	 */
	public static void fillInsidePortraitViewport(Bitmap bitmap, ImageView imageView, Rect viewport, Context context) {
		if (imageView == null || bitmap == null || viewport == null) return;
		int bit_w = bitmap.getWidth();
		bitmap.getHeight();
		
		if (bit_w >= viewport.width()) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(true);
		} else {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(false);
		}
		
		imageView.setImageBitmap(bitmap);
		
	}
	
	/**
	 * Scaling ignores orientation, but a given context still refreshes the stored orientation for
	 * later calls.
	 */
	public static ImageSpecs setImageWithWidth(Bitmap source, ImageView image, int set_width, Context context) {
		
		if (context != null) {
			orientation = context.getResources().getConfiguration().orientation;
		}
		
		Bitmap img = null;
		if (source != null) {
			
			int fullW = set_width;
			int dispH = source.getHeight() * fullW / source.getWidth();
			
			img = Bitmap.createScaledBitmap(source, fullW, dispH, true);
			
			if (img != null && image != null) {
				image.setImageBitmap(img);
				image.setVisibility(View.VISIBLE);
				return new ImageSpecs(img.getWidth(), img.getHeight());
			}
		} 
		
		if (image != null) image.setVisibility(View.GONE);
		return new ImageSpecs(0,0);
	}
	
	private static boolean isConfirmedLandscapeOrientation() {
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	@SuppressWarnings("unused")
	private static boolean isConfirmedPortraitOrientation() {
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	private static boolean isUnknownOrientation() {
		return orientation == Configuration.ORIENTATION_UNDEFINED;
	}
	
	
}
