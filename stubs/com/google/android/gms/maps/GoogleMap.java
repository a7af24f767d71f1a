package com.google.android.gms.maps;

/**
 * Stand-in for a Google Map, a map renderer that is not rebuilt here. It draws nothing and keeps
 * the camera it was last moved to.
 */
public class GoogleMap
{
	private CameraUpdate camera;

	public void moveCamera(CameraUpdate update)
	{
		camera = update;
	}

	/** The camera from the last moveCamera, or null before the first. */
	public CameraUpdate getCamera()
	{
		return camera;
	}
}
