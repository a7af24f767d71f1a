package com.belravel.common.android.ui.calendar;

import java.util.GregorianCalendar;

/**
 * Told when a day of a CalendarView is picked.
 */
public interface OnCalendarClickListener
{
	public void onCalendarClick(CalendarView calendar, GregorianCalendar day);
}
