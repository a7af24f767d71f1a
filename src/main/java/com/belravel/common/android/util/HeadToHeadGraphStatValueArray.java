/*
 * A list of head-to-head stats read from an XML node: the node's Heading attribute plus one entry
 * for each child named Stat, in the order the node returns them.
 */
package com.belravel.common.android.util;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class HeadToHeadGraphStatValueArray extends ArrayList<HeadToHeadGraphStatValue>
{
	private static final long serialVersionUID = -226435453939202114L;

	public String heading;
	
	public HeadToHeadGraphStatValueArray(Node node)
	{
		heading = node.getAttributeWithName("Heading");
		for (Node n: node.getChildrenWithName("Stat"))
			super.add(new HeadToHeadGraphStatValue(n));
	}
}
