/*
 * Holds one notification tag's settings, read from a Node's attributes; enabled is not set by the
 * constructor and starts out false.
 */
package com.belravel.gameday.gcm;

import com.belravel.common.android.xml.Node;

public class NotificationTag
{
	public String pref_string;
	public String description;
	public String tag_id;
	public boolean enabled_by_default;
	public String exclusive_id;
	public boolean hidden;
	public boolean enabled;
		
	public NotificationTag(Node node)
	{
		pref_string = node.getAttributeWithName("PrefString");
		description = node.getAttributeWithName("Description");
		tag_id = node.getAttributeWithName("TagId");
		enabled_by_default = node.getBooleanAttributeWithName("Default");
		exclusive_id = node.getAttributeWithName("ExclusiveId");
		hidden = node.getBooleanAttributeWithName("Hidden");
	}
	
}
