/*
 * Lists one Location per Location child of the given node's Locations child, in document order;
 * callers pass the parent of Locations, not Locations itself.
 */
package com.belravel.gameday.events.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class LocationData extends ArrayList<Location> {

	private static final long serialVersionUID = -4729714835740681499L;
	
	public LocationData(Node locations){
		super(locations.getChildWithName("Locations").countChildrenWithName("Location"));
		ArrayList<Node> locArray = locations.getChildWithName("Locations").getChildrenWithName("Location");
		for(Node l: locArray){
			super.add(new Location(l));
		}
	}
}
