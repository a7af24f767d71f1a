/*
 * List of button items built from each Button child of the given node, in node order.
 */
package com.belravel.gameday.media;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * buttons to be shown on screen
 */
public class ButtonData extends ArrayList<ButtonItem> implements Serializable
{
	private static final long serialVersionUID = -7153080834952114747L;

	public ButtonData(Node node)
	{
		// Capacity equals the Button count, so the adds never grow the list.
		super(node.countChildrenWithName("Button"));  // pre-size array list
		ArrayList<Node> buttons = node.getChildrenWithName("Button");
		for(Node n : buttons)
		{
			super.add(new ButtonItem(n));
		}
	}
}
