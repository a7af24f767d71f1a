package com.qualcommlabs.usercontext;

import com.qualcommlabs.usercontext.protocol.PlaceEvent;

/**
 * Stand-in for the Gimbal context SDK's place (geofence) listener.
 */
public interface PlaceEventListener
{
	void placeEvent(PlaceEvent placeEvent);
}
