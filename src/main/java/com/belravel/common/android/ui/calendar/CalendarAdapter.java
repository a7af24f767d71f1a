package com.belravel.common.android.ui.calendar;

import android.view.View;

import java.util.GregorianCalendar;

/**
 * Builds the day cells of a CalendarView.
 */
public interface CalendarAdapter
{
	/**
	 * Tells the adapter which day is selected, before the cells are built again.
	 */
	public void selectDay(GregorianCalendar day);

	/**
	 * Returns the cell for one day, or null to leave the cell out.
	 * 
	 * @param day the day of the cell
	 * @param inMonth whether the day lies in the month shown
	 * @param isSelected whether the day is the selected one
	 * @param isToday whether the day is today
	 */
	public View getDay(GregorianCalendar day, boolean inMonth, boolean isSelected, boolean isToday);
}
