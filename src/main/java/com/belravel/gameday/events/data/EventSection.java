/*
 * Holds one section of events: Heading, SubHeading and IsDefault become fields, and each Event
 * child becomes an Event element in document order, with the list presized to the child count.
 */
package com.belravel.gameday.events.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class EventSection extends ArrayList<Event> {
	
	public final String ATTR_HEADING	= "Heading";
	public final String ATTR_SUBHEADING	= "SubHeading";
	
	public String heading;
	public String subHeading;
	public boolean isDefault;

	public EventSection(Node section){
		super(section.countChildrenWithName("Event"));
		heading = section.getAttributeWithName(ATTR_HEADING);
		subHeading = section.getAttributeWithName(ATTR_SUBHEADING);
		isDefault = section.getBooleanAttributeWithName("IsDefault");
		ArrayList<Node> events = section.getChildrenWithName("Event");
		for(Node e: events){
			super.add(new Event(e));
		}
	}
}
