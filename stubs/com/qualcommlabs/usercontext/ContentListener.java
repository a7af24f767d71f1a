package com.qualcommlabs.usercontext;

import com.qualcommlabs.usercontext.protocol.ContentEvent;

/**
 * Stand-in for the Gimbal context SDK's content listener.
 */
public interface ContentListener
{
	void contentEvent(ContentEvent contentEvent);
}
