/*
 * Supplies a placeholder thumbnail for each media type. init starts one background download per
 * type and also decodes a bundled generic drawable. Finished downloads go into a shared static
 * map, and getGenericBitmap reads that map from the UI side. Both sides lock on the class because
 * the map is a plain HashMap. init must run before getGenericBitmap, because imageMap is only
 * created there.
 */
package com.belravel.gameday.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.nba.allstar.R;

import java.util.HashMap;

public class MediaIconFactory {
    /**
     * Filled only by the download threads, so it has an entry only for types whose download and
     * decode both succeeded.
     */
    private static HashMap<MediaItem.Type, Bitmap> imageMap;
    private static Bitmap genericThumb;
    /**
     * Stays 0 until init finds the drawable, and a value of 0 means no generic thumbnail is
     * available.
     */
    private static int thumb_res = 0;

    private static final String IMAGE_FOLDER_PATH = "/images/thumbnails/thumbnail_";
    private static final String IMAGE_FILE_EXTENSION = ".jpg";
    private static final String IMAGE_URL_BASE = "http://assets.example/nfl/shared/";


    public static void init(Context c) {
        imageMap = new HashMap<MediaItem.Type, Bitmap>(MediaItem.Type.values().length);

        // The lowercased app id becomes a path segment of every icon URL.
        String trienglish_id = c.getString(R.string.app_id).toLowerCase();

        // Starts one thread per Type value, six in all, with nothing joining them, so init returns
        // before any icon is ready.
        for (MediaItem.Type type : MediaItem.Type.values()) {
            Thread bitmapDownloader = new ImageDownloadThread(trienglish_id, type);
            bitmapDownloader.start();
        }

        thumb_res = ResourceCache.retrieveDrawableResourceId(c, "media_thumbnail_generic");
        if (thumb_res > 0) {
            genericThumb = BitmapFactory.decodeResource(c.getResources(), thumb_res);
        }
    }

    /**
     * Tries three sources in turn: the icon downloaded for this type, then the NEWS icon, then the
     * bundled generic bitmap. The bundled bitmap is decoded on first need if init could not decode
     * it. The result can be null when nothing has arrived and no drawable exists.
     */
    public static Bitmap getGenericBitmap(Context c, MediaItem.Type type) {
        Bitmap bitmap;

        synchronized (MediaIconFactory.class) {
        if ( imageMap.containsKey(type) ) {
            bitmap = imageMap.get(type);
        } else if ( imageMap.containsKey(MediaItem.Type.NEWS) ) {
            bitmap = imageMap.get(MediaItem.Type.NEWS);
        } else {
            if (genericThumb == null && thumb_res > 0) {
                genericThumb = BitmapFactory.decodeResource(c.getResources(), thumb_res);
            }
            bitmap = genericThumb;
        }
        }

        return bitmap;
    }

    /**
     * Example: triCode "abc" with type VIDEO gives IMAGE_URL_BASE +
     * "abc/images/thumbnails/thumbnail_V.jpg". FANFEEDR maps to 'N' in toChar, so it requests the
     * same file as NEWS.
     */
    private static String getBitmapUrl(String triCode, MediaItem.Type type) {
        StringBuilder builder = new StringBuilder(200);

        builder.append(IMAGE_URL_BASE);
        builder.append(triCode);
        builder.append(IMAGE_FOLDER_PATH);
        builder.append(MediaItem.Type.toChar(type));
        builder.append(IMAGE_FILE_EXTENSION);

        return builder.toString();
    }



    private static class ImageDownloadThread extends Thread {
        String triCode;
        MediaItem.Type type;

        public ImageDownloadThread(String trienglish_id, MediaItem.Type media_type) {
            triCode = trienglish_id;
            type = media_type;
        }

        public void run() {
            String url = getBitmapUrl(triCode, type);
            Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, false, false, true, 30000, 30000);

            // When no bytes come back, nothing is stored for this type, and getGenericBitmap falls
            // back to NEWS or the generic image.
            byte[] data = connection.data;
            if (data != null) {
                BitmapFactory.Options opts = getOpts(data);

                try {
                    Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                    if (decoded != null) {
                        synchronized (MediaIconFactory.class) {
                            imageMap.put(type, decoded);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    DLog.e("Out of memory decoding (" + url + ")", e);
                }
            }
        }

        /**
         * Decodes twice: a first pass with inJustDecodeBounds only reads the width and height, and
         * a fresh Options then carries the sample size for the real decode.
         */
        private static BitmapFactory.Options getOpts( byte[] data ) {
            // get the image dimensions
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);

            // now that we know the dimensions, compute the uniform scaling factor
            int scalef =
                    ( opts.outWidth > opts.outHeight
                            ? (int) Math.ceil( (double) opts.outWidth / ImageCache.getMaxImageSize( 0 ) )
                            : (int) Math.ceil( (double) opts.outHeight / ImageCache.getMaxImageSize( 0 ) ) );

            // A zero or unreadable size makes the ceiling 0, which is raised to 1 so the image
            // decodes unscaled.
            if( scalef == 0 )
                scalef = 1;

            // A fresh Options is needed so that inJustDecodeBounds from the bounds pass does not
            // carry into the real decode.
            opts = new BitmapFactory.Options();
            opts.inSampleSize = scalef;
            opts.inPurgeable = true;
            opts.inInputShareable = true;

            return opts;
        }
    }

}
