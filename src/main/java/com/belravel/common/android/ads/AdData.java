/*
 * Builds one ad description from an XML node by reading its child elements' text into public
 * fields. The node's Type text is turned into an enum value, and each other field copies one
 * child's text.
 */
package com.belravel.common.android.ads;

import com.belravel.common.android.xml.Node;

public class AdData {

    public enum Type {
    	AUDIO, VIDEO, FEATURE, WEBPAGE, YOUTUBE, DOUBLECLICK, WEB_ADVIEW;
    	
    	/**
    	 * Compares the lowercased string against fixed names and returns the first match; any
    	 * value not listed, such as "banner", falls through to YOUTUBE.
    	 */
    	public static Type fromString(String str) {
    		if (str.toLowerCase().equals("audio")) return AUDIO;
    		else if (str.toLowerCase().equals("video")) return VIDEO;
    		else if (str.toLowerCase().equals("webpage")) return WEBPAGE;
    		else if (str.toLowerCase().equals("feature")) return FEATURE;
    		else if (str.toLowerCase().equals("doubleclick")) return DOUBLECLICK;
    		else if (str.toLowerCase().equals("web-ad")) return WEB_ADVIEW;
    		else return YOUTUBE;
    	}
    }
    
    /**
     * The Type child is mapped through fromString, and InMarketOnly is read as a boolean child,
     * not as text.
     */
    public AdData(Node node) {
		type = Type.fromString(node.getTextForChild(NODE_TYPE));
		url = node.getTextForChild(NODE_URL);
		image_uri = node.getTextForChild("ImageURI");
		id = node.getTextForChild("Id");
		analyticsMajor = node.getTextForChild("AnalyticsMajorResource");
		analyticsMinor = node.getTextForChild("AnalyticsMinorResource");
		title = node.getTextForChild("AltName");
		in_market_only = node.getBooleanChildWithName("InMarketOnly");
		sms_number = node.getTextForChild("SMSNumber");
		sms_message = node.getTextForChild("SMSMessage");
	}
    
    public Type type;
    public String url;
    public String image_uri;
    public String id;
    public String analyticsMajor, analyticsMinor;
    public String title;
    public boolean in_market_only;
    public String sms_number;
    public String sms_message;
    
    
    private static final String NODE_TYPE = "Type";
    private static final String NODE_URL = "Url";   
}
