/*
 * Holds one content item's title, description, link and attributes in final fields.
 */
package com.qualcommlabs.usercontext.protocol;

/**
 * Stand-in for a Gimbal content item: a title, description, link and extra attributes.
 */
public class ContentDescriptor
{
	private final String title;
	private final String contentDescription;
	private final String contentUrl;
	private final ContentAttributes contentAttributes;

	public ContentDescriptor(String title, String contentDescription, String contentUrl, ContentAttributes contentAttributes)
	{
		this.title = title;
		this.contentDescription = contentDescription;
		this.contentUrl = contentUrl;
		this.contentAttributes = contentAttributes;
	}

	public String getTitle()
	{
		return title;
	}

	public String getContentDescription()
	{
		return contentDescription;
	}

	public String getContentUrl()
	{
		return contentUrl;
	}

	public ContentAttributes getContentAttributes()
	{
		return contentAttributes;
	}
}
