package com.qualcommlabs.usercontext;

import com.qualcommlabs.usercontext.protocol.PlaceEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Gimbal context SDK's place connector, a geofence device service that is not
 * rebuilt here. It keeps its place listeners and hands a place event to them only when a caller
 * passes one to deliverPlaceEvent.
 */
public class ContextPlaceConnector
{
	private final List<PlaceEventListener> placeListeners = new ArrayList<PlaceEventListener>();

	ContextPlaceConnector()
	{
	}

	public void addPlaceEventListener(PlaceEventListener listener)
	{
		if (!placeListeners.contains(listener))
			placeListeners.add(listener);
	}

	/** Hands an event to every place listener, as the device service would on a geofence hit. */
	public void deliverPlaceEvent(PlaceEvent event)
	{
		for (PlaceEventListener listener : new ArrayList<PlaceEventListener>(placeListeners))
			listener.placeEvent(event);
	}
}
