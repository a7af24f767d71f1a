/*
 * Wraps android.util.Log verbose output behind the global LOGGING switch, with TAG as the default
 * tag.
 */
package com.belravel.common.android.util;

import android.util.Log;

public class DLog {
	public static String			TAG		= "BelraVel";
	public static boolean LOGGING = true;
	
	
	public static void v(String message) {
		if (LOGGING) {
			Log.v(TAG,message);
		}
	}
	
	public static void v(String tag, String message) {
		if (LOGGING) {
			Log.v(tag,message);
		}
	}
	
	/**
	 * An OutOfMemoryError empties ImageCache before anything is logged, even when LOGGING is off.
	 * The summary and stack trace appear only when LOGGING is on.
	 */
	public static void e(String prefix, Throwable e) {
		if (e instanceof OutOfMemoryError) {
			// clear cache
			ImageCache.clearCache();
		}
		
		
		DLog.v("Exception type (" + String.valueOf(e.getClass()) + ") reason (" + prefix + ") message (" + e.getMessage() + ") cause (" + e.getCause() + ")");
		if (LOGGING) {
			e.printStackTrace();
		}
	}
	
	public static void v(String s, boolean debug) {
		if (debug) {
			v(s);
		}
	}
}
