/*
 * Builds the ad set for a response node. The list is sized from the number of ad children under
 * the ads element, and the inline ads, sponsor ad and expiration text are filled in before one
 * DynamicAd is appended per ad child. When a preroll child exists, each of its channel nodes is
 * parsed again by this same constructor and stored, keyed by channel id, as the data of an
 * AdService.AdRecord.
 */
package com.belravel.common.android.ads;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.HashMap;

//List of the <ad> entries under <ads>, together with the inline ads, the page sponsor,
//the expiration and, if present, the preroll ad data per channel.
public class DynamicAdData extends ArrayList<DynamicAd> {

	private static final long serialVersionUID = 1951591496536881471L;
	
	public InlineAds inlineAds;
	public DynamicAd page_sponsor;
	public String expiration;
	/**
	 * Stays null unless the node has a preroll child. A repeated channel id replaces the earlier
	 * record.
	 */
	public HashMap<String, AdService.AdRecord> preRolls;
	/**
	 * After parsing, this refers to the record of the last channel processed, or null when there
	 * were none.
	 */
	public AdService.AdRecord preRecord;

	public DynamicAdData(Node node)
	{
		super(node.getChildWithName("ads").countChildrenWithName("ad"));
		inlineAds = new InlineAds(node.getChildWithName("InlineAds"));
		page_sponsor = new DynamicAd(node.getChildWithName("sponsor"));
		expiration = node.getTextForChild("expiration");
		
		for (Node n : node.getChildWithName("ads").getChildrenWithName("ad"))
			super.add(new DynamicAd(n));
		
		if(node.hasChildWithName("preroll")) {
			preRolls = new HashMap<String, AdService.AdRecord>();
			DLog.v("PREROLL", node.getChildWithName("preroll").text);
			
			for (Node n : node.getChildWithName("preroll").getChildrenWithName("channel")) {
				// The record is created with no listener, and setData attaches the channel's
				// parsed ads to it.
				preRecord = new AdService.AdRecord((AdService.AdListener) null);
				DynamicAdData chData = new DynamicAdData(n);
				preRecord.setData(chData);
				
				DLog.v("PREROLL", "ID = " + n.getAttributeWithName("id"));
				preRolls.put(n.getAttributeWithName("id"), preRecord);
			}
		}
	}
}
