/*
 * Bitmap helpers that decode files, streams and byte arrays with a sample size, scale and
 * center-crop to a view rectangle, cap the width of user photos, and correct camera images by
 * their EXIF orientation. They can also produce a mutable copy by routing pixels through a
 * memory-mapped file. decodeFileFromCameraMutable chains these: decode and rotate, compress to
 * JPEG, write to a second path, then decode that path through decodeFileMutable. In the file and
 * decode paths, failures come back as null or false and are logged, rather than thrown.
 * memoryCheck logs only while MEMORY_DEBUG is true.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BitmapUtils
{

    /**
     * Gates all output in memoryCheck; as a mutable public static, setting it turns logging on for
     * the whole process.
     */
    public static boolean MEMORY_DEBUG = false;

    private static final int MAX_IMAGE_WIDTH = 1000;    // Reasonable cap on image dimensions to prevent memory hits


    /**
     * Returns null when Bitmap.compress reports failure; quality is the 0 to 100 value compress
     * takes, which PNG ignores.
     */
    public static byte[] bytesFromBitmap(Bitmap b, Bitmap.CompressFormat format, int quality)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean compressSuccess = b.compress(format, quality, out);

        return compressSuccess ? out.toByteArray() : null;
    }

    /**
     * scale goes to inSampleSize, so 4 decodes at a quarter of the width and height, one sixteenth
     * of the pixels; the result is null if the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int scale)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * With inJustDecodeBounds no pixels are allocated; the caller reads outWidth and outHeight
     * from the returned options.
     */
    public static BitmapFactory.Options decodeFileJustBounds(String path, int scale)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static Bitmap decodeFileStream(FileInputStream is, int scale)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeStream(is, null, options);
    }

    public static Bitmap decodeByteArray(byte[] data, int scale)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static BitmapFactory.Options decodeByteArrayJustBounds(byte[] data, int scale)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options;
    }

    /**
     * The crop offsets are rebuilt from the stored fractions, so 0.124 of 266 gives about 33, and
     * the crop size is the view rect's. The source is not recycled here; its owner still holds it.
     */
    public static Bitmap getScaledCenterCropBitmap(Bitmap source, Rect view_rect)
    {
        // Get scale/crop data for source bitmap using view dimensions
        BitmapScaleCropData data = getScaleCropData(source.getWidth(), source.getHeight(), view_rect);

        // Create scaled bitmap from source
        Bitmap scaled = Bitmap.createScaledBitmap(source, data.scaled_width, data.scaled_height, true);

        // Crop scaled image based on out of visible area
        Bitmap cropped = Bitmap.createBitmap(scaled,(int)(data.x_crop_pct * scaled.getWidth()), (int)(data.y_crop_pct * scaled.getHeight()), view_rect.right - view_rect.left, view_rect.bottom - view_rect.top);

        // Null checks and memory cleanup
        if (scaled != null && cropped != null){
            // If the crop covers the whole scaled bitmap, createBitmap can return that same
            // object, which is only logged; otherwise a collection is requested.
            if (scaled.equals(cropped)){
                DLog.v("Bitmaps are same object");
            } else { System.gc(); }
        }

        return cropped;
    }

    /**
     * Example: a 400x300 source for a 200x200 rect has ar_src 1.333 above ar_dest 1.0, so the
     * height fits and the scaled size is 266x200, with x = (266-200)/2 = 33, y = 0, x_crop_pct
     * about 0.124, and scale factors 0.665 and 0.667. A 300x400 source takes the width branch
     * instead, giving 200x266 with y = 33.
     */
    public static BitmapScaleCropData getScaleCropData(int source_width, int source_height, Rect view_rect)
    {

        int width = source_width;
        int height = source_height;
        int dest_width = view_rect.right - view_rect.left;
        int dest_height = view_rect.bottom - view_rect.top;

        // Destination image will be scaled and centered to fill the view area.
        // First, calculate aspect ratios for source and dest
        double ar_src = (double)width / (double)height;
        // A zero-height rect makes ar_dest infinite, or NaN if its width is also zero; either way
        // the comparison below is false and the width branch runs.
        double ar_dest = (double)dest_width / (double)dest_height;

        // Second, determine scale factor based aspect ratios
        int scaled_width, scaled_height;
        if (ar_src > ar_dest) {
            // Zoom based on height scale
            scaled_height = dest_height;
            scaled_width = (int)(scaled_height * ar_src);
        }
        else {
            // Zoom based on width scale
            scaled_width = dest_width;
            scaled_height = (int)((double)scaled_width * (double)height / (double)width);
        }

        // Determine how much of the the scaled image sits outside the dest view rect
        int x = (int)(((double)scaled_width - (double)dest_width)/2.0);
        int y = (int)(((double)scaled_height - (double)dest_height)/2.0);
        double xpct = (double)x/(double)scaled_width;
        double ypct = (double)y/(double)scaled_height;

        double xsf = (double)scaled_width / (double)width;
        double ysf = (double)scaled_height / (double)height;

        BitmapScaleCropData data = new BitmapScaleCropData();
        data.x_crop_pct = xpct;
        data.y_crop_pct = ypct;
        data.source_width = width;
        data.source_height = height;
        data.scaled_width = scaled_width;
        data.scaled_height = scaled_height;
        data.x_scale_factor = xsf;
        data.y_scale_factor = ysf;

        return data;
    }

    public static class BitmapScaleCropData{
        public int source_width = 0;
        public int source_height = 0;
        public int scaled_width = 0;
        public int scaled_height = 0;
        public double x_crop_pct = 0.0;
        public double y_crop_pct = 0.0;
        public double x_scale_factor = 0.0;
        public double y_scale_factor = 0.0;
    }

    /**
     * Only a width of 1000 or more triggers scaling, to exactly 1000 wide with the aspect kept:
     * 3000x2000 gives ratio 0.667 and 1000x666. Narrower images come back as the same object, and
     * height is never capped on its own. With filter false, the scaling samples nearest pixels.
     */
    public static Bitmap compressUserPhoto(Bitmap source)
    {
        // Maintains a reasonable maximum width for a user photo

        if (source.getWidth() >= MAX_IMAGE_WIDTH){
            // Source image needs to be scaled down to reasonable dimensions to prevent memory hit
            float ratio = (float)source.getHeight()/(float)source.getWidth();        // Calculate ratio to determine dimension scaling

            int width = Math.min(source.getWidth(), MAX_IMAGE_WIDTH);
            int height = (int)((int)width * ratio);

            Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, false);

            return scaled;
        } else {
            return source;
        }

    }

    public static Bitmap decodeFileMutable(String path, int scale)
    {
        Bitmap bitmap = decodeFile(path, scale);
        if (bitmap == null) {
            return null;
        }

        // path needs a parent directory component, because getParentFile is dereferenced here.
        File file = new File(path);
        file.getParentFile().mkdirs();

        RandomAccessFile randomAccessFile;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
        }
        catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerPixel = 4;

        try {
            FileChannel channel = randomAccessFile.getChannel();
            // Maps width*height*4 bytes of the same file the image came from and grows the file if
            // needed. After this call, path holds raw pixel bytes instead of the encoded image,
            // which is why decodeFileFromCameraMutable passes a file written just for this.
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * bytesPerPixel);

            bitmap.copyPixelsToBuffer(buffer);
            // Recycling before createBitmap keeps only one full bitmap in memory at a time, with
            // the pixels held in the mapped file meanwhile; createBitmap with a config gives a
            // mutable bitmap.
            bitmap.recycle();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ((Buffer) buffer).position(0);
            // copyPixelsToBuffer advanced the buffer's position, so the buffer is rewound just
            // before this read.
            bitmap.copyPixelsFromBuffer(buffer);
            channel.close();
            randomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Creates or overwrites the file and returns true only once the bytes are written and the
     * stream is closed. It returns false when the file cannot be opened, for example when its
     * directory is missing.
     */
    public static boolean writeBitmapToFile(String path, byte[] bytes)
    {
        boolean success = false;
        File file = new File(path);
        try
        {
            OutputStream os = new FileOutputStream(file);
            os.write(bytes);
            os.close();
            success = true;
        }
        catch (FileNotFoundException e)
        {
            DLog.v("***File Not Found Exception writing bitmap to file");
        }
        catch (IOException e)
        {
            DLog.v("***IO Exception writing bitmap to file");
            e.printStackTrace();
        }
        return success;
    }

    public static Bitmap decodeFileFromCamera(String path, int scale)
    {
        // Decodes bitmap from resources/directory and rotates returned bitmap according to camera phone's EXIF data
        BitmapFactory.Options opts =  decodeFileJustBounds(path, scale);

        DLog.v("Keepsake", "RAw File from camera OPTS dims: width: " + opts.outWidth + " hieght: " + opts.outHeight);

        DLog.v("Kepsake", "Decode file from path before checking rotation: " + path);
        Bitmap decodedFile = decodeFile(path, scale);
        DLog.v("Keepsake", "Decoded file is null: " + (decodedFile == null));

        // A null matrix means the EXIF data could not be read, and the bitmap is returned
        // unrotated. A normal orientation still yields an identity matrix, so createBitmap runs in
        // that case too.
        Matrix rotationMatrix = exifRotationFromPath(path);

        Bitmap newb;
        if (rotationMatrix == null || decodedFile == null){
            DLog.v("Keepsake", "1");
            newb = decodedFile;
        } else {
            // Creates new bitmap from the old one with given rotation
            newb = Bitmap.createBitmap(decodedFile, 0,0, decodedFile.getWidth(), decodedFile.getHeight(), rotationMatrix, true);

            DLog.v("Keepsake", "New bitmap is null: " + (newb == null));

            // Memory checks
            if (newb != null && decodedFile != null) {
                if (decodedFile.equals(newb)){
                    DLog.v("Keepsake", "Bitmaps are same object");
                } else { System.gc(); }
            }
        }

        return newb;
    }

    /**
     * Decodes path at scale, then compresses to JPEG at quality 100 and writes to new_path. It
     * decodes new_path at scale 1, because the size was already reduced in the first decode. A
     * null decode or a failed write returns null, and new_path ends up holding raw pixels.
     */
    public static Bitmap decodeFileFromCameraMutable(String path, String new_path, int scale)
    {
        Bitmap rotated = decodeFileFromCamera(path, scale);

        DLog.v("Rotated Bitmap from camera is null: " + (rotated == null));

        DLog.v("Writing rotated bitmap to path: " + new_path);
        byte[] bytes = rotated == null ? null : bytesFromBitmap(rotated, Bitmap.CompressFormat.JPEG, 100);
        if (bytes == null || !writeBitmapToFile(new_path, bytes)) {
            return null;
        }
        System.gc();

        return decodeFileMutable(new_path, 1);
    }

    /**
     * Returns null only when ExifInterface throws IOException; a missing orientation tag reads as
     * normal and gives an identity matrix.
     */
    public static Matrix exifRotationFromPath(String path)
    {
        Matrix rotationMatrix = null;
        try {
            ExifInterface exifReader = new ExifInterface(path);
            int exifRotation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = exifToDegrees(exifRotation);

            DLog.v("FOund bitmap was rotated " + rotationInDegrees + " degrees");

            rotationMatrix = new Matrix();
            if (rotationInDegrees != 0f)
            {
                rotationMatrix.preRotate(rotationInDegrees);
            }

        } catch (IOException e) {
            rotationMatrix = null;
        }

        return rotationMatrix;
    }

    /**
     * Maps only the three pure rotations, for example ORIENTATION_ROTATE_90 to 90; normal, missing
     * and mirrored orientations all give 0, so flips are not corrected.
     */
    private static int exifToDegrees(int exifOrientation)
    {
        int rotation = 0;

        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            rotation = 90;
        }
        else if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_180)
        {
            rotation = 180;
        }
        else if(exifOrientation==ExifInterface.ORIENTATION_ROTATE_270)
        {
            rotation = 270;
        }
        return rotation;
    }

    public static void memoryCheck(Bitmap bitmap, Context context)
    {
        if (MEMORY_DEBUG){
            long bmByteCountKB = 0;
            long bmCalculatedMemKB = 0;

            if (bitmap == null){
                // Do nothing, but keep logging memory
            } else {
                // Compares the JPEG size at quality 100 with an estimated in-memory size; 1000x750
                // at 4 bytes per pixel is 3,000,000 bytes, logged as 2929 KB after integer
                // division.
                byte[] arr = BitmapUtils.bytesFromBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100);
                if (arr != null) { bmByteCountKB = arr.length/1024; }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int bytesPerPixel = 4;      // Assumes ARGB_8888

                bmCalculatedMemKB = (width * height * bytesPerPixel)/1024;

                DLog.v("MEMORY", "Bitmap dims: [ " + width + " x " + height + " ]");
            }

            if (bitmap != null){ DLog.v("MEMORY", "Bitmap byte count in KB: " + bmByteCountKB + " calculated memory hit: " + bmCalculatedMemKB);}

            long freeMemBytes = Runtime.getRuntime().freeMemory();
            long freeMemKB = freeMemBytes/1024;

            long totMemBytes = Runtime.getRuntime().totalMemory();
            long totMemKB = totMemBytes/1024;

            long maxMemBytes = Runtime.getRuntime().maxMemory();
            long maxMemKB = maxMemBytes/1024;

            // Used is total minus free, both measured against the heap the runtime has claimed so
            // far; max is the ceiling it may grow to.
            DLog.v("MEMORY", "[ Free | Used | Total | Max] ==> [ " + freeMemKB + " | " + (totMemKB - freeMemKB) + " | " + totMemKB + " | " + maxMemKB + " ]");

        }

    }

    /**
     * The overloads pass null for missing arguments; with a null bitmap, only the heap figures are
     * logged.
     */
    public static void memoryCheck()
    {
        memoryCheck(null, null);
    }
    public static void memoryCheck(Context context)
    {
        memoryCheck(null, context);
    }
    public static void memoryCheck(Bitmap bitmap)
    {
        memoryCheck(bitmap, null);
    }

}
