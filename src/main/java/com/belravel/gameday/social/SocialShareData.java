/*
 * Holds share texts for Facebook and Twitter, a URL and a plain text, each read from the child of
 * the given XML node with the matching name.
 */
package com.belravel.gameday.social;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class SocialShareData implements Serializable
{

	private static final long serialVersionUID = 3314210707714415136L;
	
	private static final String NODE_FB = "Facebook";
	private static final String NODE_TWITTER = "Twitter";
	private static final String NODE_TEXT = "Text";
	private static final String NODE_URL = "SocialUrl";
		
	public String facebook;
	public String twitter;
	public String url;
	
	/**
	 * The constructor does not set these, so they stay empty strings until a caller fills them.
	 */
	public String fb_name = "";
	public String fb_image_url = "";
	
	public String text;
	
	public SocialShareData(Node node)
	{
		facebook = node.getTextForChild(NODE_FB);
		twitter = node.getTextForChild(NODE_TWITTER);
		url = node.getTextForChild(NODE_URL);
		text = node.getTextForChild(NODE_TEXT);
	}
}
