/*
 * Parses a contests XML node into a list holding one Contest for each child named "Contest". It
 * also keeps the node's Title text and its unavailable-state data, and being an ArrayList it can
 * go into a Bundle as a Serializable.
 */
package com.belravel.gameday.contests;

import com.belravel.common.android.xml.Node;
import com.belravel.gameday.util.UnavailableData;

import java.util.ArrayList;

public class ContestsData extends ArrayList<Contest> {
	
	private static final long serialVersionUID = 5161793338513557024L;

	private static final String ATTR_HEAD = "Heading";

	private static final String NODE_ITEM = "Item";

	public ContestsData(Node contestsNode) {
		// Capacity is preset to the number of Contest children.
		super(contestsNode.countChildrenWithName("Contest"));
		
		this.unavailableData = new UnavailableData(contestsNode);
		
		title = contestsNode.getTextForChild("Title");
		
		for (Node contestNode : contestsNode.getChildrenWithName("Contest")) {
			Contest c = new Contest(contestNode);
			ContestsData.super.add(c);
		}
	}
	
	public UnavailableData unavailableData;
	public String title;
}
