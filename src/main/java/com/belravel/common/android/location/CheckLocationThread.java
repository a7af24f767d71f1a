/*
 * Checks a location against a server on its own thread: run() turns the Location into two mixed
 * coordinates and a whole-number accuracy, sends them as GET parameters through ConnectionFactory,
 * parses a valid response into a Node and passes the response code, node, position, accuracy and
 * fix time to the callback. A null location skips the request and reports
 * RESPONSE_CODE_NULL_LOCATION with an empty Node, zero coordinates and Integer.MAX_VALUE accuracy.
 * The callback runs on this thread.
 */
package com.belravel.common.android.location;

import android.location.Location;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class CheckLocationThread extends Thread 
{
	protected String url;
	protected Location location;
	protected GeoFencedVenueActivity.CheckLocationCallback callback;
	
	public CheckLocationThread(String url, Location location, GeoFencedVenueActivity.CheckLocationCallback callback) 
	{
		this.callback = callback;
		this.location = location;
		this.url = url;
	}

	/**
	 * String.hashCode is fixed by the language, so this code is the same on every run.
	 */
	public static final int RESPONSE_CODE_NULL_LOCATION = "RESPONSE_CODE_NULL_LOCATION".hashCode();
	//--------------------------------------------------------------------------------------------------------------------------------------------------------	
	@Override
	public void run()
	{
		if (location == null)
		{
			DLog.v("Geo", "FOund null location in check thread");
			callback.onCheckLocationComplete(RESPONSE_CODE_NULL_LOCATION, new Node(), 0, 0, Integer.MAX_VALUE, Calendar.getInstance());
		}
		else
		{
			HashMap<String, String> params = new HashMap<String, String>(3);
			// The sum and difference hide the raw pair but keep it recoverable: latitude 10,
			// longitude 3 gives a = 7 and b = 13, and (a + b) / 2 = 10, (b - a) / 2 = 3.
			double a = location.getLatitude() - location.getLongitude();
			double b = location.getLatitude() + location.getLongitude();
			
			// Use "." as the decimal separator regardless of the device locale
			DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
			symbols.setDecimalSeparator('.');
			// Keeps at most five fraction digits and drops trailing zeros, so 7.0 becomes "7" and
			// 7.123456 becomes "7.12346".
			DecimalFormat format = new DecimalFormat("#.#####", symbols);
	
			String a_str = format.format(a);
			String b_str = format.format(b);
			// Accuracy is sent as a whole number. The "#" pattern has no fraction and no grouping,
			// and it uses the same fixed symbols so the digits are ASCII.
			format = new DecimalFormat("#", symbols);
			String error = format.format(location.getAccuracy());
			
			DLog.v("GeoCheck", "Checking a/b/error: a=" + a_str + " b=" + b_str + " error=" + error);
			params.put("a", a_str);
			params.put("b", b_str);
			params.put("error", error);
			
			Connection connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, params, true, true, false);
	
			Calendar fixTime = Calendar.getInstance();
			fixTime.setTimeInMillis(location.getTime());
			
			DLog.v("GeoCheck", "Check connection data valid: " + connection.dataValid);
			// An invalid response gives a null node, which the callback must accept.
			Node node = connection.dataValid ? NodeFactory.nodeFromBytes(connection.data) : null;
			if (node != null)
				DLog.v("GeoCheck", "Check connection responnse network string: " + node.toNetworkString());
			callback.onCheckLocationComplete(connection.code, node, location.getLatitude(), location.getLongitude(), location.getAccuracy(), fixTime);
		}
	}
}
