/*
 * Parses one ReplaySection node into a list of Highlight objects, one for each Replay child, in
 * order. It also keeps the section's Heading attribute and AllPlaysLink flag, and HighlightAdapter
 * shows the heading in header rows.
 */
package com.belravel.gameday.highlights.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class HighlightSection extends ArrayList<Highlight> {
	private static final long serialVersionUID = -5649774476718775903L;

	private static final String NODE_HIGH = "Replay";
	private static final String ATTR_HEAD = "Heading";
 
	public String heading;
	public boolean show_all_plays_link;
	
	public HighlightSection(Node section) {
		super(section.countChildrenWithName(NODE_HIGH));
		heading = section.getAttributeWithName(ATTR_HEAD);
		show_all_plays_link = section.getBooleanAttributeWithName("AllPlaysLink");
		
		for(Node highlight: section.getChildrenWithName(NODE_HIGH)) {
			super.add(new Highlight(highlight));
		}
	}
}
