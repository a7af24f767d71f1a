/*
 * Fills location detail data on top of the base id and image URL: name and address come from
 * attributes, description and the map image URL from child text.
 */
package com.belravel.gameday.events.detail;

import com.belravel.common.android.xml.Node;

public class LocationDetailData extends DetailData {

	String mapImageUrl;
	
	public LocationDetailData(Node locationDetail){
		super(locationDetail);
		description = locationDetail.getTextForChild("Description");
		name = locationDetail.getAttributeWithName("Name");
		address = locationDetail.getAttributeWithName("Address");
		mapImageUrl = locationDetail.getTextForChild("MapImageUrl");
	}
	
}
