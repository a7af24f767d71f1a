/*
 * Acts as an image cache listener that puts a retrieved bitmap into an ImageView and makes the
 * view visible, posting the change to the view so it runs on the view's UI thread.
 */
package com.belravel.gameday.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.util.ImageCache;

	public class ImageCacheSetter implements ImageCache.ImageCacheListener{
	
	private ImageView imageView;
	
	public ImageCacheSetter(){};
	
	public ImageCacheSetter(ImageView v){
		this.imageView = v;
		
	}

	@Override
	public void onImageRetreived(String url, final Bitmap bitmap, Object object){
		if (bitmap != null){
			if (imageView != null){
				imageView.post(new Runnable(){
					@Override
					public void run()
					{
						if (imageView != null){
							imageView.setImageBitmap(bitmap);
							imageView.setVisibility(View.VISIBLE);	
						}
					}});
				
			}else if (object instanceof ImageView){
				final ImageView iv = (ImageView) object;
				if (iv != null){
					iv.post(new Runnable(){
						@Override
						public void run()
						{
							if (iv != null){
								iv.setImageBitmap(bitmap);
								iv.setVisibility(View.VISIBLE);	
							}
						}});
					
				}
				
			}
			
			
		}
	}
}
