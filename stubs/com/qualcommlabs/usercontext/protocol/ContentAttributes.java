package com.qualcommlabs.usercontext.protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Gimbal content item's named string attributes.
 */
public class ContentAttributes
{
	private final Map<String, String> attributes;

	public ContentAttributes(Map<String, String> attributes)
	{
		this.attributes = new HashMap<String, String>(attributes);
	}

	/** The attribute's value, or null when the item has none by that name. */
	public String getStringAttribute(String name)
	{
		return attributes.get(name);
	}
}
