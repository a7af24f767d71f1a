package com.belravel.common.android.util;

import android.net.Uri;

import java.util.List;

/**
 * A link that may be a YC link, such as yc://feature/WEBSITE?url=...&title=... or
 * yc://action/JS_ALERT. The parts are read with android.net.Uri.
 */
public class YCUrl
{
	private static final String SCHEME = "yc";

	private final String source;
	private final Uri uri;

	public YCUrl(String url)
	{
		this.source = url;
		this.uri = Uri.parse(url);
	}

	/** True when the scheme is yc, in any case */
	public boolean isYCLink()
	{
		return SCHEME.equalsIgnoreCase(uri.getScheme());
	}

	/** The link as it was given */
	public String getSourceUrl()
	{
		return source;
	}

	/** "feature" or "action" for a YC link */
	public String getAuthority()
	{
		return uri.getAuthority();
	}

	/** The decoded path with its leading slash, for example "/WEBSITE" */
	public String getPath()
	{
		return uri.getPath();
	}

	/** The decoded query, without the "?" */
	public String getQuery()
	{
		return uri.getQuery();
	}

	/** The decoded value of the first parameter with that name, or null when there is none */
	public String getQueryParameter(String key)
	{
		return uri.getQueryParameter(key);
	}

	/** The feature or action name, for example "WEBSITE", or null when the path is empty */
	public String getFirstPathSegment()
	{
		List<String> segments = uri.getPathSegments();
		return segments.isEmpty() ? null : segments.get(0);
	}
}
