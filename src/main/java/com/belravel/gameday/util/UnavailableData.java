/*
 * Reads an unavailability flag, a message, an image URL and a click-through URL from a config
 * node.
 */
package com.belravel.gameday.util;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class UnavailableData implements Serializable
{
	private static final long serialVersionUID = 2567018761856950729L;

	public boolean unavailable;
	
	public String message;
	
	public String imageUrl;
	
	public String clickthroughUrl;
	
	public UnavailableData(Node node)
	{
		unavailable = node.hasChildWithName("Unavailable");
		
		// The message and resource URLs are read even when the flag is false.
		Node unavailable_node = node.getChildWithName("Unavailable");
		message = unavailable_node.text;
		
		Node res_node = node.getChildWithName("UnavailableResources");
		imageUrl = res_node.getTextForChild("ImageUrl");
		clickthroughUrl = res_node.getTextForChild("Url");
		
	}
}
