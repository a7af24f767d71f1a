/*
 * Shared base for detail data; it fills only id and imageUrl and leaves name, address and
 * description for subclasses to set.
 */
package com.belravel.gameday.events.detail;

import com.belravel.common.android.xml.Node;

public class DetailData {
	
	public String id;
	public String name;
	public String address;
	public String description;
	public String imageUrl;
	
	public DetailData(Node detailData){
		id = detailData.getAttributeWithName("Id");
		imageUrl = detailData.getTextForChild("ImageUrl");
	}

}
