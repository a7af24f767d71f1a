/*
 * Runs one location check off the calling thread. It encodes the fix's latitude and longitude as
 * their difference and sum, rounds the accuracy to a whole number, and sends all three in a GET
 * request to the given URL. It then parses the response into a Node and passes the code, node, raw
 * coordinates, accuracy and fix time to the callback.
 */
package com.belravel.gameday.highlights;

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
    /**
     * Derived from String.hashCode, so the value is the same on every run.
     */
    public static final int RESPONSE_CODE_NULL_LOCATION = "RESPONSE_CODE_NULL_LOCATION".hashCode();

    protected String url;
    protected GeoFencedVenueActivity.CheckLocationCallback callback;
    protected Location location;

    public CheckLocationThread(String url, Location location, GeoFencedVenueActivity.CheckLocationCallback callback)
    {
        this.callback = callback;
        this.location = location;
        this.url = url;
    }

    @Override
    public void run()
    {
        // A null location skips the request, and the callback gets this code with an empty Node
        // and zero coordinates.
        if(location == null) {
            DLog.v("Geo", "FOund null location in check thread");
            callback.onCheckLocationComplete(RESPONSE_CODE_NULL_LOCATION, new Node(), 0, 0, 2147483647, Calendar.getInstance());
            return;
        }
    
        HashMap<String, String> params = new HashMap<String, String>(3);

        // The coordinates are sent as their difference and sum rather than directly
        Double a = location.getLatitude() - location.getLongitude();
        Double b = location.getLatitude() + location.getLongitude();
    
    
        // US symbols keep '.' as the separator on devices whose locale uses a comma.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator('.');

        // Gives at most five decimals with no trailing zeros, so 51.5 minus -0.12 formats as
        // "51.62".
        DecimalFormat f = new DecimalFormat("#.#####", otherSymbols);
        String sA = f.format(a);
        String sB = f.format(b);
    
        // Accuracy of 12.6 rounds to "13".
        DecimalFormat f2 = new DecimalFormat("#", otherSymbols);
        String sE = f2.format(location.getAccuracy());
        DLog.v("GeoCheck", "Checking a/b/error: a=" + sA + " b=" + sB + " error=" + sE);

        params.put("a", sA);
        params.put("b", sB);
        params.put("error", sE);

        Connection con = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, params, true, true, false);

        Calendar time = Calendar.getInstance();
        // Reports the fix's own timestamp, not the time of the request.
        time.setTimeInMillis(location.getTime());
        

        DLog.v("GeoCheck", "Check connection data valid: " + con.dataValid);
        
        // An invalid response gives the callback a null node.
        Node n = (con.dataValid) ? NodeFactory.nodeFromBytes(con.data) : null;
        if(n != null)
            DLog.v("GeoCheck", "Check connection responnse network string: " + n.toNetworkString());
        
        callback.onCheckLocationComplete(con.code, n, location.getLatitude(), location.getLongitude(), location.getAccuracy(), time);
    }
}
