/*
 * A list of NotificationTag, built from the "Tag" children of a Node and searchable by tag id.
 */
package com.belravel.gameday.gcm;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class NotificationTags extends ArrayList<NotificationTag>
{
	private static final long serialVersionUID = 3987770023894583885L;

	public NotificationTags(Node node)
	{
		super(node.countChildrenWithName("Tag"));
		for (Node n : node.getChildrenWithName("Tag"))
			super.add(new NotificationTag(n));
	}
	
	public NotificationTag getTag(String tag_id)
	{
		for (NotificationTag tag : this)
			if (tag.tag_id.equals(tag_id))
				return tag;
		// An unknown id returns a tag built from an empty Node instead of null, so callers always
		// get an object back.
		return new NotificationTag(new Node());
	}
	
}
