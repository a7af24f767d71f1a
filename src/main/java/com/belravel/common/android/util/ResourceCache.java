/*
 * Memoizes two lookups in static maps that last for the whole process: bitmaps decoded from
 * content URIs, and resource ids found by name through Resources.getIdentifier in the context's
 * own package. Every retrieve*ResourceId method follows the same steps: build a "type/name" key,
 * return the cached id on a hit, or else look the id up and store it. Nothing in this class
 * removes an entry.
 */
package com.belravel.common.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

public class ResourceCache {
    /**
     * Keyed by the exact URI string passed in, so two spellings of the same URI are decoded and
     * cached separately.
     */
    private static HashMap<String, Bitmap> resourceMap = new HashMap<>();
    /**
     * One map serves every retrieve*ResourceId method, keyed by type and name, such as
     * "drawable/icon".
     */
    private static HashMap<String, Integer> resourceIdMap = new HashMap<>();

    /**
     * A hit is decided by containsKey, so whatever was stored for the URI is returned without
     * reopening it. A missing file yields null and stores nothing, so the next call tries again;
     * the stream is closed on both paths.
     */
    public static Bitmap retrieveBitmapResource(Context context, String uri){
        Bitmap b;
        if (resourceMap.containsKey(uri)){
            b = resourceMap.get(uri);
        }else{
            InputStream in = null;
            try{
                in = context.getContentResolver().openInputStream(Uri.parse(uri));
                b = BitmapFactory.decodeStream(in);
                // The decoded result is cached exactly as returned.
                resourceMap.put(uri, b);
            }catch(FileNotFoundException e){
                b = null;
            }finally{
                FileSystemUtils.closeQuietly(in);
            }
        }
        return b;
    }

    public static int retrieveStringResourceId(Context context, String key){
        // For key "app_name" the map key is "string/app_name".
        Integer i = resourceIdMap.get("string/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            // getIdentifier returns 0 when no such resource exists; that 0 is cached too, so later
            // calls return 0 without a new lookup.
            n = context.getResources().getIdentifier(key, "string", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("string/" + key, nn);
        }
        return n;
    }

    public static int retrieveIntegerResourceId(Context context, String key){
        // Same pattern, using the "integer/" prefix and the resource type "integer".
        Integer i = resourceIdMap.get("integer/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            n = context.getResources().getIdentifier(key, "integer", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("integer/" + key, nn);
        }
        return n;
    }

    public static int retrieveDrawableResourceId(Context context, String key){
        // Same pattern for "drawable".
        Integer i = resourceIdMap.get("drawable/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            n = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("drawable/" + key, nn);
        }
        return n;
    }

    public static int retrieveLayoutResourceId(Context context, String key){
        // Same pattern for "layout".
        Integer i = resourceIdMap.get("layout/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            n = context.getResources().getIdentifier(key, "layout", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("layout/" + key, nn);
        }
        return n;
    }

    public static int retrieveRawResourceId(Context context, String key){
        // Same pattern for "raw".
        Integer i = resourceIdMap.get("raw/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            n = context.getResources().getIdentifier(key, "raw", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("raw/" + key, nn);
        }
        return n;
    }

    public static int retrieveColorResourceId(Context context, String key){
        // Same pattern for "color".
        Integer i = resourceIdMap.get("color/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            n = context.getResources().getIdentifier(key, "color", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("color/" + key, nn);
        }
        return n;
    }
    public static int retrieveIdResourceId(Context context, String key){
        // Same pattern for "id".
        Integer i = resourceIdMap.get("id/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            n = context.getResources().getIdentifier(key, "id", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("id/" + key, nn);
        }
        return n;
    }
    public static int retrieveAnimationResourceId(Context context, String key){
        // Prefix and type are both "anim", the Android resource type name, not "animation".
        Integer i = resourceIdMap.get("anim/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            n = context.getResources().getIdentifier(key, "anim", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("anim/" + key, nn);
        }
        return n;
    }
    public static int retrieveBooleanResourceId(Context context, String key){
        // Prefix and type are both "bool", the Android name for boolean resources.
        Integer i = resourceIdMap.get("bool/" + key);
        int n;
        if (i != null){
            n = i;
        }else{
            n = context.getResources().getIdentifier(key, "bool", context.getPackageName());
            Integer nn = Integer.valueOf(n);
            resourceIdMap.put("bool/" + key, nn);
        }
        return n;
    }

}
