package com.belravel.common.android.ui.calendar;

import java.util.GregorianCalendar;

/**
 * Told when a CalendarView shows another month.
 */
public interface OnCalendarChangeListener
{
	public void onMonthChanged(CalendarView calendar, GregorianCalendar dayInMonth);
}
