package com.qualcommlabs.usercontext.protocol;

import java.util.List;

/**
 * Stand-in for a Gimbal content event: the content items one beacon or place hit brings.
 */
public class ContentEvent
{
	private final List<ContentDescriptor> content;

	public ContentEvent(List<ContentDescriptor> content)
	{
		this.content = content;
	}

	public List<ContentDescriptor> getContent()
	{
		return content;
	}
}
