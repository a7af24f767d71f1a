/*
 * Parses a highlights XML root into a list of HighlightSection objects, one for each ReplaySection
 * child, in document order. It also reads an optional TopBar title and description and the text of
 * the Unavailable child.
 */
package com.belravel.gameday.highlights.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class HighlightData extends ArrayList<HighlightSection> {
	private static final long serialVersionUID = 2768921979307228927L;

    private static final String NODE_TOP = "TopBar";
    private static final String NODE_SEC = "ReplaySection";

    public boolean hasTop;
    public String  topTitle;
    public String  topDescription;
    public String  unavailable_text;
	
    public HighlightData(Node highlights) {
		// Presizes the list to the number of ReplaySection children, so the adds below fill it
		// without it growing.
		super(highlights.countChildrenWithName(NODE_SEC));
		if(highlights.hasChildWithName(NODE_TOP)) {
			hasTop = true;
			Node top = highlights.getChildWithName(NODE_TOP);
			this.topTitle = top.getTextForChild("Title");
			this.topDescription = top.getTextForChild("Description");
		} else {
			// When there is no TopBar, topTitle and topDescription are never assigned and stay
			// null.
			this.hasTop = false;
		}
		
		for(Node section: highlights.getChildrenWithName(NODE_SEC)) {
			super.add(new HighlightSection(section));
		}
		unavailable_text = highlights.getTextForChild("Unavailable");
	}
}
