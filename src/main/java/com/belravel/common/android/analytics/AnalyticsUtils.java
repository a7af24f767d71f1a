package com.belravel.common.android.analytics;

import com.belravel.common.android.util.DateFormatter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AnalyticsUtils
{
	/**
	 * Returns false when the timestamp cannot be parsed.
	 */
	public static boolean isGameday(String timestamp_iso8601){
		Date game;
		try {
			game = DateFormatter.parseIso8601(timestamp_iso8601);
		}
		catch (ParseException ignore) {
			return false;
		}
		return isGameday(game);
	}	
	
	/**
	 * Compares the calendar date (year and day of year) only, using the device's default time zone.
	 */
	public static boolean isGameday(Date game)
	{
		// Get the calendar info of the game time and the user's current time
		GregorianCalendar game_cal = new GregorianCalendar();
		game_cal.setTime(game);
		GregorianCalendar this_moment = new GregorianCalendar();
		
		// Compare only the year and the day of the year
		return (game_cal.get(Calendar.YEAR) == this_moment.get(Calendar.YEAR)
				&& game_cal.get(Calendar.DAY_OF_YEAR) == this_moment.get(Calendar.DAY_OF_YEAR));
	}
}
