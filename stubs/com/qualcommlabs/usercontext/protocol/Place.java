package com.qualcommlabs.usercontext.protocol;

/**
 * Stand-in for a Gimbal geofenced place: its id and name.
 */
public class Place
{
	private final long id;
	private final String placeName;

	public Place(long id, String placeName)
	{
		this.id = id;
		this.placeName = placeName;
	}

	public long getId()
	{
		return id;
	}

	public String getPlaceName()
	{
		return placeName;
	}
}
