package com.belravel.common.android.loading;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the YinzNode block that every feed carries and tells the listeners. Its attributes are
 * InVenue (true|false), VenueStatus and MarketMode (I, O, U, or empty or missing for unknown),
 * which go into BaseConfig, and AdSource (BELRAVEL|DOUBLECLICK), which is handed to the listeners
 * only when present. An unknown status or source throws IllegalArgumentException.
 */
public class YinzNodeHandler
{
	/** The listener may be null. */
	public static void updateNode(Node yinzNode, YinzNodeListener listener)
	{
		ArrayList<YinzNodeListener> listeners = new ArrayList<YinzNodeListener>();
		if (listener != null)
			listeners.add(listener);
		updateNode(yinzNode, listeners);
	}

	public static void updateNode(Node yinzNode, ArrayList<YinzNodeListener> listeners)
	{
		BaseConfig.setInVenue(yinzNode.getBooleanAttributeWithName("InVenue"));
		BaseConfig.setVenueStatus(yinzNode.getAttributeWithName("VenueStatus"));
		BaseConfig.setMarket(yinzNode.getAttributeWithName("MarketMode"));

		String source = yinzNode.getAttributeWithName("AdSource");
		YinzMenuActivity.AdSource adSource = (source.length() > 0) ? YinzMenuActivity.AdSource.valueOf(source.toUpperCase(Locale.ROOT)) : null;

		for (YinzNodeListener listener : listeners)
		{
			listener.onVenueStatusUpdate();
			listener.onMarketStatusUpdate();
			if (adSource != null)
				listener.setAdSource(adSource);
		}
	}
}
