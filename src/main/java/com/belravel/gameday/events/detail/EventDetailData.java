/*
 * Reads an event detail node on top of the base id and image: title, description, show-time flag,
 * ticket and more-info text, and the venue name and address from the EventLocation child. The raw
 * Date attribute stays in date, while time gets a formatted time followed by the weekday name.
 */
package com.belravel.gameday.events.detail;

import android.text.format.DateFormat;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.Date;

public class EventDetailData extends DetailData {

	public boolean showTime;
	public String title;
	public String ticketUrl;
	public String moreInfo;
	public String date;
	public String time;
	
	public EventDetailData(Node eventDetail){
		super(eventDetail);
		description = eventDetail.getAttributeWithName("Description");
		showTime = eventDetail.getBooleanAttributeWithName("ShowTime");
		title = eventDetail.getAttributeWithName("Title");
		
		ticketUrl = eventDetail.getTextForChild("TicketUrl");
		moreInfo = eventDetail.getTextForChild("MoreInfo");
		address = eventDetail.getChildWithName("EventLocation").getAttributeWithName("Address");
		name = eventDetail.getChildWithName("EventLocation").getAttributeWithName("Name");
		date = eventDetail.getAttributeWithName("Date");
		// If the date cannot be parsed, time stays null.
		try {
			Date d = DateFormatter.parseIso8601(date);
			time = DateFormatter.formatTime(d, false);
			time += " " + DateFormat.format("EEEE", d);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
}
