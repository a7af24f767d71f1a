package com.belravel.gameday.media;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * represents an item in the below structure
 <Button Type="L" Text="Latest Media" />
 */
public class ButtonItem implements Serializable
{
	private static final long serialVersionUID = -7860394481766585091L;

	public String type;
	public String text;

	public ButtonItem(Node node)
	{
		// Both fields are public and set only here, from the Type and Text attributes.
		type = node.getAttributeWithName("Type");
		text = node.getAttributeWithName("Text");
	}
}
