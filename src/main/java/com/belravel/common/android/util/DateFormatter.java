package com.belravel.common.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An Android date formatting class
 *
 */
public class DateFormatter {

	/**
	 * 'Z' is matched as a literal character, so the zone comes from setTimeZone below. These
	 * shared SimpleDateFormat instances keep mutable state, so the methods below that use them
	 * are synchronized: loaders parse and format on threads of their own at once.
	 */
	public static SimpleDateFormat DATE_PARSER_ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		// Without this, parsed instants would be read in the device zone and shifted by its
		// offset.
		DATE_PARSER_ISO_8601.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	/**
	 * Month and weekday names follow the default locale at class load, and the zone is the device
	 * default.
	 */
	public static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMMMMMMMM d',' yyyy");
	public static SimpleDateFormat DATE_FORMATTER_MONTH_SHORT = new SimpleDateFormat("MMM d',' yyyy");
	public static SimpleDateFormat DATE_FORMATTER_MONTH_SHORT_AUS = new SimpleDateFormat("d MMM yyyy");
	public static SimpleDateFormat DATE_FORMATTER_MONTH_SHORT_NO_YEAR = new SimpleDateFormat("MMM d");
	public static SimpleDateFormat DATE_FORMATTER_DOW = new SimpleDateFormat("EEE',' MMMMMMMMM d',' yyyy");
	public static SimpleDateFormat DATE_FORMATTER_DOW_SHORT = new SimpleDateFormat("EEE',' MMM d',' yyyy");
	public static SimpleDateFormat DATE_FORMATTER_DOW_SHORT_NO_YEAR = new SimpleDateFormat("EEE',' MMM d");
	public static SimpleDateFormat DATE_FORMATTER_NUMERIC = new SimpleDateFormat("M'/'d'/'yyyy");
	public static SimpleDateFormat DATE_FORMATTER_NUMERIC_AUS = new SimpleDateFormat("d'/'M'/'yyyy");
	/**
	 * h runs 1 to 12 with an AM/PM marker, e.g. 1:05 PM. The TZ variant appends a short zone name.
	 */
	public static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("h':'mm a");
	public static SimpleDateFormat TIME_FORMATTER_TZ = new SimpleDateFormat("h':'mm a z");
	
	
	
	/**
	 * parses a UTC date string yyyy-MM-ddTHH:mm:ssZ
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static synchronized Date parseIso8601(String date) throws ParseException {
		// Throws ParseException when the start of the text doesn't match. Text after the pattern
		// is ignored.
		return DATE_PARSER_ISO_8601.parse(date);
	}

	/**
	 * formats a date as h':'mm a, with the time zone appended if showTZ is set
	 * @param date
	 * @param showTZ
	 * @return
	 */
	public static synchronized String formatTime(Date date, boolean showTZ) throws ParseException {
		return (showTZ) ? TIME_FORMATTER_TZ.format(date) : TIME_FORMATTER.format(date);
	}
	
	/**
	 * formats a date as MMMM d, yyyy, with the day of week prepended if showDOW is set
	 * @param date
	 * @param showDOW
	 * @return
	 */
	public static synchronized String formatDate(Date date, boolean showDOW) throws ParseException {
		return (showDOW) ? DATE_FORMATTER_DOW.format(date) : DATE_FORMATTER.format(date);
	}
	
	/**
	 * Uses the given formatter's own zone and locale.
	 */
	public static synchronized String formatDate(Date date, SimpleDateFormat formatter) throws ParseException {
		return formatter.format(date);
	}
	
	public static synchronized String formatShortDate(long date) throws ParseException {
		return DATE_FORMATTER_DOW_SHORT.format(new Date(date));
	}
	
	public static synchronized String formatNumericDate(Date date) throws ParseException {
		return DATE_FORMATTER_NUMERIC.format(date);
	}
}
