package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.config.BaseConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** Manages the creation and retrieval of image resources */
public class ThumbnailCache
{
	
	/**
	 * Capacity is 20% of the maximum heap, in KB. For example, a 262144 KB heap gives 52429 KB.
	 */
	private static LruBitmapCache imageCache = new LruBitmapCache(calcMaxCacheSize());
	
	/**
	 * Requests waiting on each URL. The threads map keeps at most one download running per URL.
	 */
	private static final Map<String,ArrayList<ImageCacheRecord>> records = new HashMap<String,ArrayList<ImageCacheRecord>>();
	private static final Map<String,ImageDownloadThread> threads = new HashMap<String,ImageDownloadThread>();
	
	/**
	 * Target limit for an image's longer side; larger images are decoded with a sample size.
	 */
	private static int IMAGE_MAX_SIZE = 1000;
	
	public synchronized static void clearCache()
	{
		imageCache.evictAll();
		System.gc();
	}
	
	/** Calculates the default maximum cache size, taking available memory into account
	 * @return the maximum size of the cache in kilobytes
	 */
	private static int calcMaxCacheSize()
	{
		final Long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        return Long.valueOf(Math.round(0.2 * maxMemory)).intValue();
	}
	
	/** Used to set the maximum width or height for retrieved images */
	public static void setMaxImageSize(int maxSize)
	{
		IMAGE_MAX_SIZE = maxSize;
	}
	
	/**
	 * The argument is ignored.
	 */
	public static int getMaxImageSize(int outsize)
	{
		return IMAGE_MAX_SIZE;
	}
  
	/** Retrieves an image. If it is currently cached, the listener is called right away;
	 * otherwise the image is downloaded and the listener is notified afterwards.
	 * 
	 * @param handler optional handler on which the listener is notified after a download
	 * @param url the URL of the required image
	 * @param listener the listener for the asynchronous response
	 * @param obj optional caller defined object
	 */
	public synchronized static void retreiveImage(Handler handler, String url, ImageCache.ImageCacheListener listener, Object obj)
	{
        if (url == null || url.length() == 0 || listener == null) {
            return;
        }

		// A cache hit is delivered at once on the caller's thread, even when a handler is given.
		if (imageCache.containsKey(url))
		{
			listener.onImageRetreived(url, imageCache.get(url), obj);
		}
		else
		{
			if(!records.containsKey(url))
			{
				records.put(url, new ArrayList<ImageCacheRecord>());
			}
			ArrayList<ImageCacheRecord> listeners = records.get(url);
			ImageCacheRecord record = new ImageCacheRecord(handler, url, listener, obj);
			listeners.add(record);

			// Later requests for a URL already downloading just join its list of waiting records.
			if(!threads.containsKey(url))
			{
				ImageDownloadThread thread = new ImageDownloadThread(url);
				threads.put(url, thread);
				thread.start();
			}
		}
	}

	/** Send notifications to the listeners that have requested the data associated with the given URL
	 * 
	 * @param url URL associated with the notification
	 */
	private synchronized static void informListeners(String url)
	{
		if (!records.containsKey(url))
			records.put(url, new ArrayList<ImageCacheRecord>());

        // Non-null, since an empty list is put in place above.
        final ArrayList<ImageCacheRecord> listeners = records.get(url);
        // Null when the download or decode failed; listeners are still notified with it.
        final Bitmap bitmap = imageCache.get(url);
        for (final ImageCacheRecord record : listeners)
        {
            // Without a handler, the listener runs on the download thread while the class lock is
            // held.
            if (record.handler == null)
            {
                record.listener.onImageRetreived(record.url, bitmap, record.object);
            }
            else
            {
                record.handler.post(new Runnable()
                {
                    public void run()
                    {
                        record.listener.onImageRetreived(record.url, bitmap, record.object);
                    }
                });
            }
        }

        // Replaced with an empty list so each record is notified only once.
        records.put(url, new ArrayList<ImageCacheRecord>());
	}

    /** Tests whether a image represented by the given source URL is already cached in RAM
     *
     * @param source
     * @return true if the image data is already cached in memory, false otherwise
     */
    public synchronized static boolean containsImageForUrl(String source)
    {
    	if (imageCache.containsKey(source))
    	{
    		return true;
    	}
    	return false;
    }
    
    /** Get the image associated with a source
     * 
     * @param source
     * @return the bitmap already cached for the source
     */
    public synchronized static Bitmap cachedImageForUrl(String source)
    {
    	return imageCache.get(source);
    }

    /** Records that the view shows the bitmap, so it can be cleared before the bitmap is recycled */
    public static void addReference(Bitmap bitmap, ImageView imageView)
    {
    	imageCache.addReference(bitmap, imageView);
    }

    /** Forgets that the view shows the bitmap */
    public static boolean removeReference(Bitmap bitmap, ImageView imageView)
    {
    	return imageCache.removeReference(bitmap, imageView);
    }

    @Deprecated
    public synchronized static byte[] cachedBytesForUrl(String source)
    {
    	return null;
    }

    /** Creates a bitmap from the given set of bytes
     *
     * @param url the source location for the image represented by the given bytes
     * @param data the image data from which the bitmap will be created
     * @return the bitmap created from the given data
     */
    private static Bitmap getBitmapForBytes(String url, byte[] data)
    {
        Bitmap bitmap = null;
        if (data != null)
        {
            // The first decode uses the sample size sized to IMAGE_MAX_SIZE. Each OutOfMemoryError
            // allows one retry with a larger sample size, up to two retries, and null is returned
            // after a third failure.
            BitmapFactory.Options opts = getOpts(data);
            try
            {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
            catch (OutOfMemoryError e)
            {
                DLog.e("Out of memory decoding (" + url + ")", e);
                try
                {
                    opts = getNextOpts(opts);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                }
                catch (OutOfMemoryError e2)
                {
                    DLog.e("Double Out of memory decoding (" + url + ")", e2);
                    try
                    {
                        opts = getNextOpts(opts);
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    }
                    catch (OutOfMemoryError e3)
                    {
                        DLog.e("Triple Out of memory decoding (" + url + ")", e3);
                    }
                }
            }
        }
        return bitmap;
    }

    private static BitmapFactory.Options getOpts(byte[] data)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // This pass reads only the dimensions, without allocating pixels.
        opts.inJustDecodeBounds = true;

        opts.inPurgeable = true;
        opts.inInputShareable = true;

        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        int max = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
        // For example, 2500 x 1800 with a limit of 1000 gives ceil(2.5) = 3.
        int scalef = (int) Math.ceil((double) max / (double) IMAGE_MAX_SIZE);

        // Zero only when no dimensions were read.
        if (scalef==0)
        {
            scalef = 1; // no scaling
        }

        // Fresh options so the bounds-only flag from the probe does not carry into the real
        // decode.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = scalef;

        opts.inPurgeable = true;
        opts.inInputShareable = true;
        return opts;
    }

    private static BitmapFactory.Options getNextOpts(BitmapFactory.Options options)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // 0 becomes 1 and 1 becomes 2; 2 becomes 4 and anything larger is doubled.
        switch (options.inSampleSize)
        {
            case 0:
                opts.inSampleSize = 1;
                break;
            case 1:
                opts.inSampleSize = 2;
                break;
            case 2:
                opts.inSampleSize = 4;
                break;
            default:
                opts.inSampleSize = options.inSampleSize * 2;
                break;
        }

        opts.inPurgeable = true;
        opts.inInputShareable = true;
        return opts;
    }

	/** Classes implementing this interface are responsible for responding to the asynchronous image request.
	 */
	public static interface ImageCacheListener
	{
		/** Implementers will be responsible for handling the requested images upon retrieval from the network
		 * 
		 * @param url the source of the image
		 * @param bitmap the bitmap data that may be used to display the object defined by the URL
		 * @param obj the object that was passed along by the caller
		 */
		public void onImageRetreived(String url, Bitmap bitmap, Object obj);
	}
	
	private static class ImageCacheRecord
	{
		String url;
		ImageCache.ImageCacheListener listener;
		Object object;
		Handler handler;
		
		public ImageCacheRecord(Handler handler, String url, ImageCache.ImageCacheListener listener, Object object)
		{
			this.url = url;
			this.listener = listener;
			this.object = object;
			this.handler = handler;
		}
	}
	
	private static class ImageDownloadThread extends Thread
	{
		String url;
		
		public ImageDownloadThread(String url)
		{
			this.url = url;
		}
		
		public void run()
		{
			// When the flag is set, adds a random delay of up to 3 s to mimic a slow network.
			if (BaseConfig.SIMULATE_SLOW_NETWORK)
			{
				Random rand = new Random();
				try
				{
					sleep(rand.nextInt(3000));
				}
				catch (InterruptedException e) {}
			}
			if (BaseConfig.CANNED)
			{
				
				try
				{
					// In canned mode the URL is read as a local file path.
					File file = new File(url);
					InputStream in = new FileInputStream(file);
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					// Read in 16 KB chunks.
					byte[] data = new byte[16384];

					int nRead;
					try
					{
						while ((nRead = in.read(data, 0, data.length)) != -1)
						{
							buffer.write(data, 0, nRead);
						}
					}
					finally
					{
						in.close();
					}

					buffer.flush();
					Bitmap b = getBitmapForBytes(url, buffer.toByteArray());
					if (b != null) imageCache.put(url, b);
				}
				catch (IOException e)
				{
					DLog.e("Error opening canned photo at (" + url + ")", e);
				}
				catch (OutOfMemoryError e) 
				{
					DLog.e("Out of memory decoding (" + url + ")", e);
				}
			}
			else
			{
				// Both timeouts are set to 30000.
				Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null,
                        false, false, true, 30000, 30000);

                if (connection.data != null)
                {
					Bitmap b = getBitmapForBytes(url, connection.data);
					if (b != null) imageCache.put(url, b);
				}
				else
				{
					DLog.v("Connection data is null for url: "+url);
					DLog.v("Connection response code for url: "+connection.code);
				}
			}
			
			// Runs whether or not the image was cached, so waiting callers always hear back, with
			// null on failure. Listeners are notified before the URL's thread entry is removed.
			synchronized (ThumbnailCache.class)
			{
				informListeners(url);
				threads.remove(url);
			}
		}
	}
		
}
