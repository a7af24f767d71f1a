package com.belravel.common.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Helpers for URLs.
 */
public class NetworkUtilities
{
	/**
	 * Returns the decoded value of the first query parameter with that name, "" when it has no
	 * value, or null when the URL has no such parameter.
	 */
	public static String getQueryParameterValue(URL url, String name)
	{
		String query = url.getQuery();
		if (query == null)
			return null;

		for (String pair : query.split("&"))
		{
			int eq = pair.indexOf('=');
			String key = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			try
			{
				if (URLDecoder.decode(key, "UTF-8").equals(name))
					return URLDecoder.decode(value, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8 is always supported
			}
		}
		return null;
	}
}
