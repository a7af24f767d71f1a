/*
 * Shows one month as rows of weeks, Sunday first, whose day cells come from a CalendarAdapter.
 * base_date holds the displayed month, selected_date the chosen day and today the creation day;
 * populate throws away every row and rebuilds them from these, so nearly every change ends in a
 * full rebuild. Day views are tied back to their dates through date_map, which onClick uses to
 * update the selection, switch months when needed and notify the click listener. Nothing is built
 * until an adapter is set, and the static resource ids must be assigned before that, since
 * populate inflates RESOURCE_ID_LAYOUT_WEEK.
 */
package com.belravel.common.android.ui.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout implements OnClickListener
{
	public static int RESOURCE_ID_LAYOUT_WEEK		=	0;
	/**
	 * When CAL_VERSION is above 0, onClick looks up RESOURCE_ID_SELECTED_VIEW inside the clicked
	 * day view, gives it RESOURCE_SELECTED_BG and makes it visible.
	 */
	public static int RESOURCE_ID_SELECTED_VIEW	=	0;
	public static int RESOURCE_SELECTED_BG		=	0;

	public static int CAL_VERSION = 0;
	
	
	/**
	 * changeMonth moves this to day 1 of the target month; setDate replaces it with the caller's
	 * own object, not a copy.
	 */
	private GregorianCalendar base_date;
	private GregorianCalendar selected_date;
	private GregorianCalendar today;
	

	
	private LayoutInflater inflate;
	private Map<View,GregorianCalendar> date_map;
	private CalendarAdapter adapter;
	private OnCalendarChangeListener calendar_change_listener;
	private OnCalendarClickListener calendar_click_listener;

	
	public CalendarView(Context context)
	{
		super(context);
		init(context);
	}
	public CalendarView(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		init(context);
	}

	private void init(Context context)
	{
		this.calendar_click_listener	=	null;
		this.calendar_change_listener	=	null;
		this.adapter					=	null;	
		
		super.setOrientation(LinearLayout.VERTICAL);
		this.base_date		=	new GregorianCalendar();
		// Both fields start as the same object, so until selected_date is reassigned, a set on
		// base_date in changeMonth also moves the selection.
		this.selected_date	=	this.base_date;		
		this.today			=	new GregorianCalendar();

		this.inflate		=	LayoutInflater.from(context);
		populate();
	}

	
	public GregorianCalendar getCurrentMonth()
	{
		return this.base_date;
	}
	
	
	public void incrementMonth()
	{
		offsetMonth(1);
	}
	public void decrementMonth()
	{
		offsetMonth(-1);
	}
	/**
	 * Works from a date-only copy of the selected day; Calendar.add clamps the day, so Jan 31 plus
	 * 1 gives the last day of February. The adapter is not told of the new selection, but the
	 * click listener is.
	 */
	public void offsetMonth(int offset)
	{
		GregorianCalendar target_date = copy(this.selected_date);
		target_date.add(Calendar.MONTH, offset);
		target_date.getTime();
		
		changeMonth(target_date,false);
		
		if(this.calendar_click_listener!=null)
			this.calendar_click_listener.onCalendarClick(this,target_date);
	}


	/**
	 * The new listener is called at once with the current month.
	 */
	public void setOnCalendarChangeListener(OnCalendarChangeListener listener)
	{
		this.calendar_change_listener = listener;
		if(listener!=null)
			this.calendar_change_listener.onMonthChanged(this,this.base_date);
	}
	
	public void setOnCalendarClickListener(OnCalendarClickListener listener)
	{
		this.calendar_click_listener = listener;
		if(listener!=null)
			this.calendar_click_listener.onCalendarClick(this,this.selected_date);
	}
	
	/**
	 * adapter must be non-null; it is given the current selection before the first build.
	 */
	public void setCalendarAdapter(CalendarAdapter adapter)
	{
		this.adapter = adapter;
		this.adapter.selectDay(this.selected_date);
		populate();
	}
	
	public void invalidateDays()
	{
		populate();
	}
	
	public void setDate(GregorianCalendar date)
	{
		this.base_date	=	date;
		populate();
	}
	
	public void setMonth(GregorianCalendar dayInMonth)
	{
		if(!monthEquals(dayInMonth,this.base_date))
			changeMonth(dayInMonth);	
	}
	
	/**
	 * Requires an adapter to have been set.
	 */
	public void selectDay()
	{
		this.adapter.selectDay(this.selected_date);
		populate();		
	}
	
	public void selectDay(GregorianCalendar target_date)
	{
		changeMonth(target_date,true);
		
		if(this.calendar_click_listener!=null)
			this.calendar_click_listener.onCalendarClick(this,target_date);	
	}
	
	

	
	/**
	 * Returns {first of month, last of month, Sunday on or before the first, Saturday on or after
	 * the last}. For March 2023, the 1st is a Wednesday (DAY_OF_WEEK 4), so 3 days back gives Feb
	 * 26; the 31st is a Friday (6), so 1 day on gives Apr 1.
	 */
	private GregorianCalendar[] getDays()
	{
		GregorianCalendar first			=	new GregorianCalendar(this.base_date.get(Calendar.YEAR),this.base_date.get(Calendar.MONTH),1);												// First of the month
		GregorianCalendar last			=	copy(first);																																					// Last of the month
		GregorianCalendar first_sunday	=	copy(first);																																					// First Sunday of the displayed calendar

		last.roll(Calendar.DATE, false);									// ROLL will update the day value without incrementing the month		//
		last.getTime();														// CALLING GETTIME() to force the recalculation of all dates/diffs		//

		first_sunday.add(Calendar.DATE,-(first.get(Calendar.DAY_OF_WEEK)-1));   	// Go to the first Sunday
		first_sunday.getTime();

		
		GregorianCalendar last_saturday = copy(last);
		last_saturday.add(Calendar.DATE,7-last.get(Calendar.DAY_OF_WEEK));
		last_saturday.getTime();

		

		
		GregorianCalendar[] ret		= {first,last,first_sunday,last_saturday};
		return ret;
	}

	/**
	 * Builds n consecutive week starts, each a fresh copy 7 days after the previous one; n must be
	 * at least 1.
	 */
	private GregorianCalendar[] getSundays(GregorianCalendar first, int n)
	{
		GregorianCalendar[] ret = new GregorianCalendar[n];
		ret[0] = copy(first);
		for(int i=1; i<n; i++)
		{
			ret[i] = copy(ret[i-1]);
			ret[i].add(Calendar.DATE, 7);
			ret[i].getTime();
		}
		return ret;
	}
	
	

	private void populate()
	{
		super.removeAllViews();
		this.date_map = new HashMap<View,GregorianCalendar>();
		
		
		if(this.adapter!=null)
		{
	  	    GregorianCalendar[] days = getDays();
			GregorianCalendar first        =   days[0];			
			GregorianCalendar last         =   days[1];
			GregorianCalendar first_sunday =   days[2];
			first.setFirstDayOfWeek(Calendar.SUNDAY);
			last.setFirstDayOfWeek(Calendar.SUNDAY);
			// Row count is the week-of-month span plus one with Sunday as week start; March 2023
			// runs from week 1 to week 5, giving 5 rows.
			int i,n_weeks = (last.get(Calendar.WEEK_OF_MONTH)-first.get(Calendar.WEEK_OF_MONTH))+1;
			
			GregorianCalendar[] sundays = getSundays(first_sunday,n_weeks);
			
			for(i=0; i<n_weeks; i++)
				super.addView(getWeek(sundays[i]));
			invalidate();			
		}
	}
	


	/**
	 * Keeps only year, month and day, dropping the time, so map values and day comparisons work on
	 * whole dates.
	 */
	private GregorianCalendar copy(GregorianCalendar orig)
	{
		return new	GregorianCalendar(orig.get(Calendar.YEAR),orig.get(Calendar.MONTH),orig.get(Calendar.DATE));
	}

	/**
	 * The adapter may return null for a day to leave its cell out; day still advances, so later
	 * cells keep their right dates.
	 */
	private ViewGroup getWeek(GregorianCalendar sunday)
	{
		GregorianCalendar day		=	copy(sunday);
		ViewGroup week				=	(ViewGroup) inflate.inflate(CalendarView.RESOURCE_ID_LAYOUT_WEEK, null);
		for(int i=0; i<7; i++)
		{
			day.getTime();
			View v = this.adapter.getDay(day, monthEquals(day,this.base_date), dayEquals(day,this.selected_date), dayEquals(day,this.today) );			
			
			if(v!=null)
			{
				v.setOnClickListener(this);
				date_map.put(v, copy(day));			
				week.addView(v);
			}
			day.add(Calendar.DATE,1);	
		}
		return week;
	}


	@Override
	public void onClick(View v) 
	{
		boolean clickable = true;
		Object obj = v.getTag();
		
		// A String tag of "BYE" makes the day unclickable; any other tag or none leaves it
		// clickable.
		if(obj != null && (obj instanceof String)  ) {
			if(((String)obj).equals("BYE"))
				clickable = false;
			else
				clickable = true;
		}
		if(clickable) {
			if( CAL_VERSION > 0 ) {

				View sel = v.findViewById(RESOURCE_ID_SELECTED_VIEW);
				if(sel != null)
				{
					sel.setBackgroundResource(RESOURCE_SELECTED_BG);
					sel.setVisibility(View.VISIBLE);
				}
			}
			// Only views made by the latest populate are in date_map, since each rebuild replaces
			// the map.
			GregorianCalendar c = this.date_map.get(v);
			this.selected_date = c;
			if(!monthEquals(this.base_date, c))
				changeMonth(c);
			if(this.adapter!=null)
			{
				this.adapter.selectDay(this.selected_date);
				this.populate();
			}
			if(v!=null && this.calendar_click_listener!=null)
				this.calendar_click_listener.onCalendarClick(this,c);
		}
	}

	
	/**
	 * Null-safe: a null on either side counts as a different month, unlike dayEquals, which needs
	 * both non-null.
	 */
	private static boolean monthEquals(GregorianCalendar c1, GregorianCalendar c2)
	{
		if(c1==null || c2 ==null)
			return false;
		else if((c1.get(Calendar.YEAR)!=c2.get(Calendar.YEAR)) || (c1.get(Calendar.MONTH)!=c2.get(Calendar.MONTH)))
			return false;
		else
			return true;
	}
	
	

	private static boolean dayEquals(GregorianCalendar c1, GregorianCalendar c2)
	{
		return c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH)==c2.get(Calendar.MONTH) && c1.get(Calendar.DATE)==c2.get(Calendar.DATE);
	}

	

	private void changeMonth(GregorianCalendar dayInMonth)
	{
		changeMonth(dayInMonth,true);
	}
	/**
	 * base_date is moved before the change listener runs, so getCurrentMonth already reports the
	 * new month inside the callback, and the listener gets dayInMonth rather than base_date.
	 * selected_date is set even when shouldSelectDay is false; that flag only decides whether the
	 * adapter hears of it.
	 */
	private void changeMonth(GregorianCalendar dayInMonth, boolean shouldSelectDay)
	{
		if(dayInMonth!=null && this.base_date!=null){
			this.base_date.set(dayInMonth.get(Calendar.YEAR),dayInMonth.get(Calendar.MONTH),1);
		
			if(this.calendar_change_listener!=null)
				this.calendar_change_listener.onMonthChanged(this,dayInMonth);
			this.selected_date	=	dayInMonth;
			if(shouldSelectDay && this.adapter!=null)
				this.adapter.selectDay(this.selected_date);
			this.populate();
		}
	}

}
