/*
 * Turns an event feed node into a list of sections, one EventSection per EventSection child in
 * document order, with capacity presized to that count. An optional Breaking child fills the
 * breaking fields and sets hasBreaking; without it the breaking strings stay null.
 */
package com.belravel.gameday.events.data;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class EventData extends ArrayList<EventSection> {

	private static final long serialVersionUID = -8596016382588425803L;
	
	public String breakingTitle;
	public String breakingDescription;
	public String breakingUrl;
	public boolean hasBreaking;
	
	public EventData(Node eventData){
		super(eventData.countChildrenWithName("EventSection"));
		ArrayList<Node> sections = eventData.getChildrenWithName("EventSection");
		for(Node s: sections){
			super.add(new EventSection(s));
		}
		if(eventData.hasChildWithName("Breaking")){
			hasBreaking = true;
			DLog.v("EventData has child Breaking");
			Node breaking = eventData.getChildWithName("Breaking");
			breakingTitle = breaking.getTextForChild("Title");
			breakingDescription = breaking.getTextForChild("Description");
			breakingUrl = breaking.getTextForChild("Url");
		} else {
			hasBreaking = false;
		}
	}

}
