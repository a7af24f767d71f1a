/*
 * Builds one head-to-head statistic, home against away, from the attributes of an XML node, and
 * fills in the maximums when the node leaves them out.
 */
package com.belravel.common.android.util;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class HeadToHeadGraphStatValue implements Serializable
{
	private static final long serialVersionUID = -7930488569682365336L;
	private static final String ATTR_NAME = "Name";
	private static final String ATTR_MAX = "Max";

	public enum GraphType
	{
		LIN_ABS, LIN_REL;

		/**
		 * The match ignores case, so "A" or "a" gives LIN_ABS and "R" gives LIN_REL. Any other
		 * text also gives LIN_ABS.
		 */
		public static GraphType fromString(String str)
		{
			GraphType retval;

			if (str.toUpperCase().equals("A"))
			{
				retval = LIN_ABS;
			}
			else if (str.toUpperCase().equals("R"))
			{
				retval = LIN_REL;
			} else {
				retval = LIN_ABS;
			}

			return retval;
		};
	};

	public GraphType type;

	public String name;

	public String homeText;

	public String awayText;

	public float homeValue;

	public float awayValue;

	public boolean reverse;

	public float max;
	
	public float homeMax;
	
	public float awayMax;

	/**
	 * The constructor never sets this, so it stays false after construction.
	 */
	public boolean relative;

	public HeadToHeadGraphStatValue(Node node)
	{
		type = GraphType.fromString(node.getAttributeWithName("Type"));
		name = node.getAttributeWithName(ATTR_NAME);
		homeText = node.getAttributeWithName("Home");
		awayText = node.getAttributeWithName("Away");
		homeValue = node.getFloatAttributeWithName("HomeValue", 0);
		awayValue = node.getFloatAttributeWithName("AwayValue", 0);
		reverse = node.getBooleanAttributeWithName("Reverse");
		// Without a Max attribute the scale is the sum of both values, e.g. HomeValue 3 and
		// AwayValue 5 give max 8. This must run first, because homeMax and awayMax fall back to
		// max and so would also become 8.
		if (node.hasAttributeWithName(ATTR_MAX))
			max = node.getFloatAttributeWithName(ATTR_MAX, 0);
		else
			max = homeValue + awayValue;
		
		if(node.hasAttributeWithName("HomeMax")){
			homeMax = node.getFloatAttributeWithName("HomeMax");
		}else
			homeMax=max;
		
		if(node.hasAttributeWithName("AwayMax")){
			awayMax = node.getFloatAttributeWithName("AwayMax");
		}else
			awayMax=max;
		
	}
}
