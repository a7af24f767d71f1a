package com.qualcommlabs.usercontext.protocol;

/**
 * Stand-in for a Gimbal place event: the geofenced place that was entered or left.
 */
public class PlaceEvent
{
	private final Place place;

	public PlaceEvent(Place place)
	{
		this.place = place;
	}

	public Place getPlace()
	{
		return place;
	}
}
