/*
 * Fetches image bytes for a URL on a background thread, keeps them in a process-wide map, and
 * decodes them into a downsampled Bitmap whenever one is asked for. retreiveImage answers at once
 * from the map, or queues the listener and starts at most one download thread per URL. That thread
 * stores the bytes, then informListeners hands the bitmap to each queued listener and clears the
 * queue. The three maps are used only under the ImageCache class lock, which the synchronized
 * static methods and the thread's synchronized blocks share.
 */
package com.belravel.common.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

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

public class ImageCache {
	/**
	 * A URL has an entry only after a successful load, so a failed download leaves it out and the
	 * next request downloads it again.
	 */
	private static final Map<String, byte[]>		images = new HashMap<String, byte[]>();
	private static final Map<String, ArrayList<ImageCacheRecord>>	records = new HashMap<String, ArrayList<ImageCacheRecord>>(); 
	/**
	 * An entry here stops retreiveImage from starting a second download for the same URL; it is
	 * removed when the download ends.
	 */
	private static final Map<String, ImageDownloadThread> threads = new HashMap<String, ImageDownloadThread>();
	
	/**
	 * Read at decode time, so a change also affects bytes that are already cached.
	 */
	private static int IMAGE_MAX_SIZE = 1000;
	
	private static class ImageDownloadThread extends Thread {
		String url;
		public ImageDownloadThread(String u) {
			url = u;
		}
		
		public void run() {
			if (BaseConfig.SIMULATE_SLOW_NETWORK) {
				Random rand = new Random();
				try {
					sleep(rand.nextInt(3000));
				} catch (InterruptedException ie) {}
			}
			// In canned mode the url is treated as a local file path. Otherwise a GET is made, and
			// a null body is only logged.
			if (BaseConfig.CANNED) {
				try {
					File file = new File(url);
					InputStream inputStream = new FileInputStream(file);
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte[] data = new byte[16384];
					int nRead;
					try {
						while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
							buffer.write(data, 0, nRead);
						}
					} finally {
						inputStream.close();
					}
					buffer.flush();
					synchronized (ImageCache.class) {
						images.put(url,buffer.toByteArray());
					}
				} catch (IOException e) {
					DLog.e("Error opening canned photo at (" + url + ")", e);
				} catch (OutOfMemoryError e) {
					DLog.e("Out of memory decoding (" + url + ")", e);
				}
			} else {
				Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, false, false,true,
						30000, 30000);

				if (connection.data != null) {
					synchronized (ImageCache.class) {
						images.put(url, connection.data);
					}
				} else {
					DLog.v("Connection data is null for url: " + url);
					DLog.v("Connection response code for url: " + connection.code);
				}
			}

			// Runs after failure as well as success, so listeners get a null bitmap when nothing
			// was stored.
			synchronized (ImageCache.class) {
				informListeners(url);
				
				threads.remove(url);
			}
		}
	}
	
	public static interface ImageCacheListener {
		public void onImageRetreived(String url, Bitmap bitmap, Object specialObject);
	}
	
	private static class ImageCacheRecord {
		String url;
		ImageCacheListener listener;
		Object object;
		Handler handler;
		
		public ImageCacheRecord(Handler h,String u, ImageCacheListener l, Object o) {
			url = u;
			listener = l;
			object = o;
			handler = h;
		}
	}
	
	/**
	 * Drops only the bytes. Queued listeners and running downloads stay, so a download in flight
	 * still stores its bytes afterwards.
	 */
	public synchronized static void clearCache() {
		images.clear();
		System.gc();
	}
	
	public static void setMaxImageSize(int maxSize) {
		IMAGE_MAX_SIZE = maxSize;
	}
	
	public static int getMaxImageSize(int d) {
		return IMAGE_MAX_SIZE;
	}
	
	/**
	 * A cached URL is answered on the caller's thread and the handler is ignored. A null or empty
	 * url returns without calling the listener.
	 */
	public synchronized static void retreiveImage(Handler h, String url, ImageCacheListener listener, Object object) {
		// do some error checking
		if (url == null || url.length() == 0) {
			return;
		}
	
		if (images.containsKey(url)) {
			listener.onImageRetreived(url,get(url),object);
		} else {
			if (!records.containsKey(url)) {
				records.put(url, new ArrayList<ImageCacheRecord>());
			}
			ArrayList<ImageCacheRecord> listeners = records.get(url);
			ImageCacheRecord record = new ImageCacheRecord(h,url,listener,object);
			listeners.add(record);

			if (!threads.containsKey(url)) {
				ImageDownloadThread thread = new ImageDownloadThread(url);
				threads.put(url,thread);
				thread.start();
			}
		}
	}
	
	private synchronized static void informListeners(String url) {
		if (!records.containsKey(url)) {
			records.put(url, new ArrayList<ImageCacheRecord>());
		}
		ArrayList<ImageCacheRecord> listeners = records.get(url);
		Bitmap bitmap = get(url);
		for (ImageCacheRecord record : listeners) {
			final ImageCacheRecord r = record;
			final String tUrl = url;
			final Bitmap tBitmap = bitmap;
			
			// With no handler, the listener runs on the download thread while the class lock is
			// held. With a handler, the call is posted to that handler's thread.
			if (record.handler == null) {
				record.listener.onImageRetreived(record.url, bitmap, record.object);
			} else {
				record.handler.post(new Runnable() {
					public void run() {
						r.listener.onImageRetreived(tUrl, tBitmap, r.object);
					}
				});
			}
			
		}
		// The list is replaced so these listeners are not called again by a later download of the
		// same URL.
		records.put(url, new ArrayList<ImageCacheRecord>());
	}
	
	public synchronized static boolean containsImageForUrl(String url) {
		return images.containsKey(url);
	}
	
	public synchronized static Bitmap cachedImageForUrl(String url) {
		return get(url);
	}
	
	public synchronized static byte[] cachedBytesForUrl(String url) {
		return containsImageForUrl(url) ? images.get(url) : null;
	}
	
	/**
	 * 
	 * @param url
	 * @returns Bitmap with scaling if that needs to occur.
	 */
	private static Bitmap get(String url) {
		// Decodes the cached bytes on every call. It returns null when no bytes are cached or when
		// every decode attempt runs out of memory.
		Bitmap bmp = null;

		if (containsImageForUrl(url)) {
			byte[] data = images.get(url);

			if (data != null) {
				// decode bounds
				BitmapFactory.Options opts = getOpts(data);

				try {
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				} catch (OutOfMemoryError e) {
					DLog.e("Out of memory decoding (" + url + ")", e);
					try {
						// After an out-of-memory error the sample size is raised and decoding is
						// retried, at most twice; for example 1 becomes 2, then 4.
						opts = getNextOpts(opts);
						bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					} catch (OutOfMemoryError e2) {
						DLog.e("Double Out of memory decoding (" + url + ")", e2);
						try {
							opts = getNextOpts(opts);
							bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
						} catch (OutOfMemoryError e3) {
							// clear the cache to give the memory back to the heap...
							DLog.e("Triple Out of memory decoding (" + url + ")", e3);
						}
					}
				}
			}
		}

		return bmp;
	}
	
	private static BitmapFactory.Options getOpts(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPurgeable = true;
	    opts.inInputShareable = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);

		// find biggest dimension
		int dimension = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
		
		// The longest side is divided by the limit and rounded up; e.g. a 2500 by 1800 image with
		// the limit 1000 gives ceil(2.5) = 3.
		int scalef = (int)Math.ceil((double)dimension / (double)IMAGE_MAX_SIZE);

		// A zero dimension, or the -1 BitmapFactory reports when it can't read the bounds, yields
		// 0 here. That is raised to 1, which means full size.
		if (scalef == 0) {
			scalef = 1;
		}

		// set the options to decode
		opts = new BitmapFactory.Options();
		opts.inSampleSize = scalef;
		opts.inPurgeable = true;
	    opts.inInputShareable = true;
		
		return opts;
	}
	
	/**
	 * Returns decode options with the next larger sample size.
	 */
	private static BitmapFactory.Options getNextOpts(BitmapFactory.Options opts) {
		// Steps 0 to 1, 1 to 2 and 2 to 4. Anything larger, including 3 from getOpts, is doubled.
		BitmapFactory.Options new_opts = new BitmapFactory.Options();
		
		switch (opts.inSampleSize) {
			case 0: new_opts.inSampleSize = 1; break;
			case 1: new_opts.inSampleSize = 2; break;
			case 2: new_opts.inSampleSize = 4; break;
			default:
				new_opts.inSampleSize = opts.inSampleSize * 2;
		}
		new_opts.inPurgeable = true;
		new_opts.inInputShareable = true;
		return new_opts;
	}
}
