package com.qualcommlabs.usercontext;

import android.content.Context;

/**
 * Stand-in for the Gimbal context SDK's core connector factory.
 */
public final class ContextCoreConnectorFactory
{
	private ContextCoreConnectorFactory()
	{
	}

	public static ContextCoreConnector get(Context context)
	{
		return new ContextCoreConnector(context);
	}
}
