/*
 * Holds one ad entry read from a parsed XML node: the constructor copies the type, id, title and
 * persistent flag from the node's attributes and the remaining values from the text of named child
 * elements. Callers then read the public fields directly.
 */
package com.belravel.common.android.ads;

import com.belravel.common.android.xml.Node;

public class DynamicAd {
	public String id, title, url, image_uri;
	public String analyticsMajor, analyticsMinor;
	public AdData.Type type;
	public String dc_unit_id;
	public boolean in_market_only;
	public String web_adview_url, sms_message, sms_number;
	public boolean persist;
	public String video_url;

	public DynamicAd(Node node)
	{
		// AdData.Type.fromString maps the raw type attribute to an enum value. Each later line
		// reads one field on its own, so their order does not matter.
		this.type = AdData.Type.fromString(node.getAttributeWithName("type"));
		this.id = node.getAttributeWithName("id");
		this.dc_unit_id = node.getTextForChild("doubleclick_id");
		this.title = node.getAttributeWithName("title");
		this.url = node.getTextForChild("clickthrough_url");
		this.image_uri = node.getTextForChild("image_url");
		this.video_url = node.getTextForChild("video_url");
		this.analyticsMajor = node.getTextForChild("AnalyticsMajorResource");
		this.analyticsMinor = node.getTextForChild("AnalyticsMinorResource");
		this.web_adview_url = node.getTextForChild("web_ad_url");
		this.persist = node.getBooleanAttributeWithName("persistent");
	}
	
	//Returns true if this ad has an empty id, i.e. it carries no real ad data
	public boolean isBlank()
	{
		return id.length () == 0;
	}
}
