package com.adobe.adms.mediameasurement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for the old Adobe (Omniture) media measurement module, an analytics service that
 * sends nowhere here. It holds the settings it is given and keeps one line per media call,
 * nothing more.
 */
public class ADMS_MediaMeasurement
{
	private static ADMS_MediaMeasurement instance;

	public Hashtable<String, Object> contextDataMapping;
	public String trackMilestones;
	public boolean segmentByMilestones;
	public String trackOffsetMilestones;
	public boolean segmentByOffsetMilestones;

	private final List<String> calls = new ArrayList<String>();

	public static synchronized ADMS_MediaMeasurement sharedInstance()
	{
		if (instance == null)
			instance = new ADMS_MediaMeasurement();
		return instance;
	}

	public synchronized void open(String name, double length, String playerName)
	{
		calls.add("open " + name + " " + length + " " + playerName);
	}

	public synchronized void play(String name, double offset)
	{
		calls.add("play " + name + " " + offset);
	}

	public synchronized void stop(String name, double offset)
	{
		calls.add("stop " + name + " " + offset);
	}

	public synchronized void close(String name)
	{
		calls.add("close " + name);
	}

	/** The media calls kept so far, oldest first, such as "play clip 12.0". */
	public synchronized List<String> getCalls()
	{
		return new ArrayList<String>(calls);
	}
}
