package com.belravel.common.android.util;

import android.content.Context;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The time fuse of a build: the time, read from time_fuse_url for this build's id, at which it
 * burns out. The answer is an ISO-8601 time such as "2014-02-16T20:00:00Z".
 */
public class TimeFuse
{
	public static String id;
	public static String time_fuse_url;

	/** The fuse time once it has been read, else null */
	public static Date fuse_time;

	/**
	 * Reads the fuse time on a background thread. A failed read leaves fuse_time as it was.
	 */
	public static void initializeTimeFuse(Context context)
	{
		new Thread()
		{
			public void run()
			{
				Map<String,String> params = new HashMap<String,String>();
				params.put("id", id);
				Connection connection = ConnectionFactory.getConnection(time_fuse_url, ConnectionFactory.RequestMethod.GET,
						null, null, params, false, true);
				if (connection.data == null)
				{
					DLog.v("TimeFuse", "No fuse time read, response code: " + connection.code);
					return;
				}
				try
				{
					fuse_time = DateFormatter.parseIso8601(new String(connection.data, "UTF-8").trim());
					DLog.v("TimeFuse", "Fuse time: " + fuse_time);
				}
				catch (Exception e)
				{
					DLog.e("Error reading time fuse", e);
				}
			}
		}.start();
	}
}
