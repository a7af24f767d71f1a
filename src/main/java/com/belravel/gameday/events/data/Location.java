/*
 * Copies one Location node into fields: Id, Name, Address, Latitude and Longitude come from
 * attributes and stay strings, while the two image URLs come from child text.
 */
package com.belravel.gameday.events.data;

import com.belravel.common.android.xml.Node;

public class Location {

	public String id;
	public String name;
	public String address;
	public String latitude;
	public String longitude;
	public String imageUrl;
	public String mapImageUrl;
	
	public Location(Node location){
		id = location.getAttributeWithName("Id");
		name = location.getAttributeWithName("Name");
		address = location.getAttributeWithName("Address");
		latitude = location.getAttributeWithName("Latitude");
		longitude = location.getAttributeWithName("Longitude");
		imageUrl = location.getTextForChild("ImageUrl");
		mapImageUrl = location.getTextForChild("MapImageUrl");
			
	}
	
}
