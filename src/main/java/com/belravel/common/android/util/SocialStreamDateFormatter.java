package com.belravel.common.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Helps format stream timestamps so they fall within the confines of a single line.
 */
public class SocialStreamDateFormatter extends DateFormatter {
    
	/**
	 * Month abbreviation and day, such as "Mar 5", in the default locale at class load.
	 */
	protected static SimpleDateFormat DATE_FORMATTER_SHORT = new SimpleDateFormat("MMM d");
	
    /**
     * Generates a simplified timestamp based upon the time that this article was published.
     */
	public static String formatTimeOrDate (long millis) throws ParseException
	{
		Date date = new Date (millis);
		// build the output
		String output = "";
		formatDate (date, true);
		formatTime (date, true);
		
		GregorianCalendar date_cal = new GregorianCalendar();
		date_cal.setTime (date);
		
		// Determine the display string for the timestamp of the social update.
		long millis_ago = System.currentTimeMillis() - millis;
		
		// For example, 45,000 ms ago gives "45s" and 150,000 gives "2m" (integer division).
		// 7,200,000 gives "2h", and 86,400,000 or more falls through to the short date. A future
		// time gives a negative age, shown as negative seconds.
		output = withinMinute(millis_ago) ? (millis_ago / 1000) + "s" : withinHour(millis_ago) ? (millis_ago / (60 * 1000)) + "m" : within24Hours(millis_ago) ? (millis_ago / (60*60*1000)) + "h" : DATE_FORMATTER_SHORT.format(date);

		return output;
	}

    /**
     * Determines if the time since this update was posted is within a minute.
     */
	private static boolean withinMinute (long millis_ago)
	{
		return (millis_ago < 1000*60);
	}
	
    /**
     * Determines if the time since the update was made is within an hour.
     */
	private static boolean withinHour (long millis_ago)
	{
		return (millis_ago < 1000*60*60);
	}

    /**
     * Determines if the time since the update was made is within 24 Hours
     */
	private static boolean within24Hours(long millis_ago) {
		return (millis_ago < 1000*60*60*24);
	}
}
