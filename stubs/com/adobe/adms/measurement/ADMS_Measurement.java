/*
 * Records each start, stop, track or link call as an in-memory snapshot of the variables set so
 * far; unlike the Adobe library, which sends hits to the tracking server, nothing is sent.
 */
package com.adobe.adms.measurement;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the old Adobe (Omniture) app measurement library, an analytics service that sends
 * nowhere here. It keeps the variables it is given and, for each hit, a copy of them with the
 * hit's kind under "hit", nothing more.
 */
public class ADMS_Measurement
{
	private static ADMS_Measurement instance;

	private final Map<String, String> vars = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String reportSuiteId;
	private String trackingServer;
	private boolean offlineTrackingEnabled;

	public static synchronized ADMS_Measurement sharedInstance()
	{
		if (instance == null)
			instance = new ADMS_Measurement();
		return instance;
	}

	public static ADMS_Measurement sharedInstance(Context context)
	{
		return sharedInstance();
	}

	public synchronized void configureMeasurement(String reportSuiteId, String trackingServer)
	{
		this.reportSuiteId = reportSuiteId;
		this.trackingServer = trackingServer;
	}

	public synchronized void setOfflineTrackingEnabled(boolean enabled)
	{
		offlineTrackingEnabled = enabled;
	}

	public synchronized void clearVars()
	{
		vars.clear();
	}

	public synchronized void setEvar(int index, String value)
	{
		vars.put("eVar" + index, value);
	}

	public synchronized String getEvar(int index)
	{
		return vars.get("eVar" + index);
	}

	public synchronized void setProp(int index, String value)
	{
		vars.put("prop" + index, value);
	}

	public synchronized void setHier(int index, String value)
	{
		vars.put("hier" + index, value);
	}

	public synchronized void setChannel(String value)
	{
		vars.put("channel", value);
	}

	public synchronized void setAppState(String value)
	{
		vars.put("appState", value);
	}

	public synchronized void setEvents(String value)
	{
		vars.put("events", value);
	}

	public synchronized void setProducts(String value)
	{
		vars.put("products", value);
	}

	public synchronized void setAppSection(String value)
	{
		vars.put("appSection", value);
	}

	public void startActivity(Activity activity)
	{
		hit("start");
	}

	public void stopActivity()
	{
		hit("stop");
	}

	public void track()
	{
		hit("track");
	}

	/**
	 * The contextData and variables arguments are ignored here, whereas the Adobe library adds
	 * them to the link hit.
	 */
	public synchronized void trackLink(String linkUrl, String linkType, String linkName, Hashtable<String, Object> contextData, Hashtable<String, Object> variables)
	{
		Map<String, String> link = hit("link");
		link.put("linkURL", linkUrl);
		link.put("linkType", linkType);
		link.put("linkName", linkName);
	}

	private synchronized Map<String, String> hit(String kind)
	{
		Map<String, String> hit = new HashMap<String, String>(vars);
		hit.put("hit", kind);
		hits.add(hit);
		return hit;
	}

	/** The hits kept so far, oldest first. */
	public synchronized List<Map<String, String>> getHits()
	{
		return new ArrayList<Map<String, String>>(hits);
	}
}
