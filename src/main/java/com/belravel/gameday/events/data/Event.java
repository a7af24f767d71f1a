/*
 * Builds one event from an XML node: attributes and child text are copied into public fields, the
 * Home and ShowTime attributes become booleans, and the ISO 8601 Date attribute is replaced by a
 * formatted time string.
 */
package com.belravel.gameday.events.data;

import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;

public class Event {
	
	public final String ATTR_ID	 	 = "Id";
	public final String ATTR_DATE	 = "Date";
	public final String ATTR_TITLE 	 = "Title";
	public final String ATTR_DESC  	 = "Description";
	public final String ATTR_HOME	 = "Home";
	public final String ATTR_TIME  	 = "ShowTime";
	public final String NODE_IMGURL  = "ImageUrl";
	public final String NODE_URL 	 = "Url";
	public final String NODE_LOC 	 = "EventLocation";
	
	public String id;
	public boolean isHome;
	public boolean showTime;
	public String date;
	public String title;
	public String description;
	public String imageUrl;
	public String url;
	public String eventLocation;
	
	public Event(Node eventNode){
		id = eventNode.getAttributeWithName(ATTR_ID);
		date = eventNode.getAttributeWithName(ATTR_DATE);
		title = eventNode.getAttributeWithName(ATTR_TITLE);
		description = eventNode.getAttributeWithName(ATTR_DESC);
		imageUrl = eventNode.getTextForChild(NODE_IMGURL);
		url = eventNode.getTextForChild(NODE_URL);
		// eventLocation takes the Id attribute of the EventLocation child, so it holds a location
		// key, not display text.
		eventLocation = eventNode.getChildWithName(NODE_LOC).getAttributeWithName(ATTR_ID);
		isHome = eventNode.getBooleanAttributeWithName(ATTR_HOME);
		showTime = eventNode.getBooleanAttributeWithName(ATTR_TIME);
		try {
			// Parses the raw Date read above and overwrites date with DateFormatter's output; if
			// parsing fails, date becomes an empty string.
			date = DateFormatter.formatTime(DateFormatter.parseIso8601(date), false);
		} catch (ParseException e) {
			date = "";
			e.printStackTrace();
		}
	}

}
