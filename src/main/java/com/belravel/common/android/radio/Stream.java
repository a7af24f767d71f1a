/*
 * Holds one radio stream's settings, built either from an XML node's attributes and child elements
 * or from a bare url with fixed defaults.
 */
package com.belravel.common.android.radio;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class Stream implements Serializable {
	
	private static final long serialVersionUID = 41924004376374563L;
	public static enum Type { ALWAYS, GAME, EVENT;
		public static Type fromString(String s) {
			// "A" gives ALWAYS, "E" gives EVENT, and any other string gives GAME.
			return (s.equals("A")) ? ALWAYS : (s.equals("E")) ? EVENT : GAME;
		}
	}
	public static enum FenceType { SERVER, @Deprecated CLIENT;
		public static FenceType fromString(String s) {
			// Only "C" gives CLIENT; every other code, including "S", gives SERVER.
			return (s.equals("S")) ? SERVER : (s.equals("C")) ? CLIENT : SERVER;
		}
	}
	
	public String url;
	public String id;
	public boolean authorized;
	public Type type;
	public boolean is_enabled;
	public boolean is_fenced;
	public boolean is_playing;
	public FenceType fence_type;
	public double center_long;
	public double center_lat;
	public int radius;
	public String label;
	public String description;
	
	public Stream(Node node)
	{
		id = node.getAttributeWithName("Id");
		type = Type.fromString(node.getAttributeWithName("Type"));
		is_enabled = node.getBooleanAttributeWithName("Enabled");
		is_fenced = node.getBooleanAttributeWithName("Fenced");
		fence_type = FenceType.fromString(node.getAttributeWithName("FenceType"));
		
		// Fence values are read only for fenced streams that have a Fence child, and otherwise
		// stay 0; malformed numbers make the parse calls throw NumberFormatException.
		if (is_fenced)
		{
			if (node.hasChildWithName("Fence"))
			{
				center_lat = Double.parseDouble(node.getChildWithName("Fence").getAttributeWithName("Lat"));
				center_long = Double.parseDouble(node.getChildWithName("Fence").getAttributeWithName("Long"));
				radius = Integer.parseInt(node.getChildWithName("Fence").getAttributeWithName("Radius"));
			}
		}
		
		label = node.getTextForChild("Label");
		description = node.getTextForChild("Description");
		url = node.getTextForChild("Url");
	}
	
	/**
	 * Builds an enabled, unfenced ALWAYS stream with id "1"; fence_type stays null, and authorized
	 * and is_playing stay false.
	 */
	public Stream(String url)
	{
		id = "1";
		type = Type.ALWAYS;
		is_enabled = true;
		is_fenced = false;
		
		label = "";
		description = "";
		this.url=url;
	}

}
