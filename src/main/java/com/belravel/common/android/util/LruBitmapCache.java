package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.belravel.common.android.util.config.BaseConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Sizes are counted in kilobytes. Tracks which ImageViews show each bitmap so they can be cleared
 * before the bitmap is recycled.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {
	
	// we need the bitmaps to know where they came from in order to satisfy the bitmap==>reference maps
	private final static Map<Bitmap, String> bitmapSourceMap = new HashMap<Bitmap,String>();
	
	
	private final static Map<Bitmap, HashSet<ImageView>> referenceMap = new HashMap<Bitmap, HashSet<ImageView>>();
	
    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }
    
    @Override
	protected synchronized void entryRemoved(boolean evicted, String key,
			final Bitmap oldValue, Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		if (newValue == null) {
			super.remove(key);
		}
		// Views are cleared and the bitmap recycled only on this Gingerbread path; otherwise the
		// bitmap is just dropped from the cache.
		if (BaseConfig.IS_GINGERBREAD && referenceMap.containsKey(oldValue)) {
			// clear every view still showing this bitmap before recycling it
			Handler lastHandler = null;
			for (final ImageView iv : referenceMap.get(oldValue)) {
				if (iv.getHandler() != null) {
					// Posted to the view's own handler so the change runs on its thread. Views
					// without a handler are skipped.
					lastHandler = iv.getHandler();
					lastHandler.post(new Runnable() {
						@Override
						public void run() {
							iv.setImageResource(android.R.color.transparent);		// remove the bitmap
						}
					});
				}
			}
			referenceMap.remove(oldValue);
			if (lastHandler != null) {
				// recycle only after the posted view changes have run
				lastHandler.post(new Runnable() {
					@Override
					public void run() {
						oldValue.recycle();
					}
				});
			} else {
				oldValue.recycle();
			}
		} 
		if (!referenceMap.containsKey(oldValue)) {
			bitmapSourceMap.remove(oldValue);
		}
	}
    
    @Override
	protected Bitmap create(String key) {
		return null;
	}
    
    public boolean containsKey(String key)
    {
    	// Goes through get(), which counts as a hit and marks the entry most recently used.
    	return get(key) != null;
    }
    
    /**
	* Measure item size in kilobytes rather than units which is more practical for a bitmap
	* cache
	*/
	@Override
	protected int sizeOf(String key, Bitmap value) {
		// For example, 4000 row bytes x 500 rows is 2,000,000 bytes, or 1953 KB. Bitmaps under 1
		// KB count as 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}
	
	
	/**
	 *  Cache set operations should always have the data's source declared, especially when the data is a bitmap/image
	 * @param source
	 */
	public void setBitmapSource(String source, Bitmap b)
	{
		bitmapSourceMap.put(b, source);
	}
	
	/**
	 * Only bitmaps registered with setBitmapSource are tracked. If the source key is no longer
	 * cached, the reference set is started over.
	 */
	public synchronized void addReference(Bitmap bitmap, ImageView imageView)
	{
		if (bitmapSourceMap.containsKey(bitmap)) {
			if (!referenceMap.containsKey(bitmap) || !containsKey(bitmapSourceMap.get(bitmap))) {
				HashSet<ImageView> set = new HashSet<ImageView>();
				set.add(imageView);
				referenceMap.put(bitmap, set);
			} else {
				referenceMap.get(bitmap).add(imageView);
			}
		}
	}
	
	public synchronized boolean removeReference(Bitmap bitmap, ImageView imageView)
	{
		boolean wasRemoved = false;
		if (referenceMap.containsKey(bitmap)) {
			referenceMap.get(bitmap).remove(imageView);
			// if the parent of this reference is gone, and this was the last reference
			if (!containsKey(bitmapSourceMap.get(bitmap)) && referenceMap.get(bitmap).isEmpty()) {
				wasRemoved = true;
				entryRemoved(true, bitmapSourceMap.get(bitmap), bitmap, null);		// remove parent and all remaining references to it
				referenceMap.remove(bitmap);
				bitmapSourceMap.remove(bitmap);
			}
		}
		
		return wasRemoved;
	}

}
