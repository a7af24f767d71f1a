/*
 * Parses an inline ads node into a list with one DynamicAd per ad child, in document order. It
 * keeps the StartingIndex and Frequency attributes as ints, passing 0 as the fallback to each
 * read.
 */
package com.belravel.common.android.ads;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class InlineAds extends ArrayList<DynamicAd> {
	
	private static final long serialVersionUID = 8076372996013627910L;
	
	public int startingIndex, frequency;
	
	public InlineAds(Node node)
	{
		super(node.countChildrenWithName("ad"));
		
		startingIndex = node.getIntAttributeWithName("StartingIndex", 0);
		frequency = node.getIntAttributeWithName("Frequency", 0);
		
		for (Node n : node.getChildrenWithName("ad"))
			super.add(new DynamicAd(n));
	}

}
