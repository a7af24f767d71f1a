/*
 * Parses one news article from an XML node into public string fields, a nested SocialShareData and
 * a game-time flag, and is Serializable so NewsActivity can keep it in saved instance state. Every
 * value is read once in the constructor by child name, and date_formatted simply copies date.
 */
package com.belravel.gameday.media.news;

import com.belravel.common.android.xml.Node;
import com.belravel.gameday.social.SocialShareData;

import java.io.Serializable;

public class NewsData implements Serializable {
	
	// --- Serial Id ---
	private static final long serialVersionUID = -5238252246546280856L;

	// --- Node Names ---
	
	private static final String NODE_ID = "Id";
	/**
	 * Child element names read by the constructor; BaseUrl, Timestamp and GameTime are read by
	 * literal name instead.
	 */
	private static final String NODE_SOCIAL_URL = "SocialUrl";
	private static final String NODE_DATE = "Date";
	private static final String NODE_TIME = "Time";
	private static final String NODE_AUTH = "Author";
	private static final String NODE_IMG = "ImageUrl";
	private static final String NODE_URL = "Url";
	private static final String NODE_HEAD = "Headline";
	private static final String NODE_STORY = "Story";
	private static final String NODE_STORY_HTML = "StoryHtml";
	private static final String NODE_SOCIAL = "Social";
	private static final String NODE_DISCLAIMER = "Disclaimer";
	
	// --- Fields ---
	
	public String id;
	public String socialUrl;
	public String date;
        public String date_formatted;
        public String time;
	public String author;
	public String imageUrl;
	public String storyUrl;
	public String headline;
	public String story;
	public String storyHtml;
	public String baseUrl;
	public String disclaimer;
	public String timestamp;
	public SocialShareData social;
        
        /**
         * Read from the GameTime child; NewsActivity uses it to show the web button and choose the
         * deep link over the web view.
         */
        public boolean isGameTime;
        
	// --- Constructors ---
	
	public NewsData(Node node) {
		
		// NewsActivity checks storyHtml and disclaimer for null and empty before use, but uses
		// date and time directly.
		id = node.getTextForChild(NODE_ID);
		socialUrl = node.getTextForChild(NODE_SOCIAL_URL);
		date = node.getTextForChild(NODE_DATE);
		author = node.getTextForChild(NODE_AUTH);
		imageUrl = node.getTextForChild(NODE_IMG);
		storyUrl= node.getTextForChild(NODE_URL);
		
		headline = node.getTextForChild(NODE_HEAD);
		story = node.getTextForChild(NODE_STORY);
		storyHtml = node.getTextForChild(NODE_STORY_HTML);
		
		baseUrl = node.getTextForChild("BaseUrl");		
		disclaimer = node.getTextForChild(NODE_DISCLAIMER);
		
		timestamp =  node.getTextForChild("Timestamp");
		// Built from the Social child node and later passed to setShareData by NewsActivity.
		social = new SocialShareData(node.getChildWithName(NODE_SOCIAL));
		isGameTime = node.getBooleanChildWithName("GameTime");
		
		// No formatting is applied: date_formatted holds the same string as date.
		date_formatted = date;
                time = node.getTextForChild(NODE_TIME);
	}
}
