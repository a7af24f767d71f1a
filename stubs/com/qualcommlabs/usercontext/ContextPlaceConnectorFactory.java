package com.qualcommlabs.usercontext;

import android.content.Context;

/**
 * Stand-in for the Gimbal context SDK's place connector factory.
 */
public final class ContextPlaceConnectorFactory
{
	private ContextPlaceConnectorFactory()
	{
	}

	public static ContextPlaceConnector get(Context context)
	{
		return new ContextPlaceConnector();
	}
}
