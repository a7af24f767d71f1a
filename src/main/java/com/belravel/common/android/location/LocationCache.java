/*
 * Keeps one location (latitude, longitude, accuracy and time) in a private SharedPreferences file.
 * Each value is turned to text and passed through SimpleCrypto.encode, using a key built by
 * reversing the file name. persist writes all four values, and retrieve reads them back into a
 * Location by decoding with the same key, so both must keep the same key and timestamp format.
 * clear overwrites the cache with sentinel values rather than removing them. The isExpired checks
 * judge the age of whatever retrieve returns and treat a missing or unreadable cache as expired.
 * persist and retrieve are synchronized on the class, and the other methods go through them.
 */
package com.belravel.common.android.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.SimpleCrypto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Responsible for storing and retrieving the most recent lat/lon pair from the persistent storage.
 */
public class LocationCache {

    public static final String PREFERENCES_FILENAME = "LocationCache Preferences Filename";
    public static final String PREFERENCES_LAST_LAT = "LocationCache Preferences Last Lat";
    public static final String PREFERENCES_LAST_LON = "LocationCache Preferences Last Lon";
    public static final String PREFERENCES_LAST_ACC = "LocationCache Preferences Last Acc";
    public static final String PREFERENCES_LAST_TIMESTAMP = "LocationCache Preferences Last Timestamp";

    /**
     * Shared formatter for stored timestamps. The 'Z' is a literal, so the GMT zone set below is
     * what makes the text mean UTC; for example, the epoch is written as 1970-01-01T00:00:00Z.
     * Changing either the pattern or the zone makes existing entries parse to a different time.
     */
    public static final SimpleDateFormat locationTimestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    static {
        locationTimestampFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Stores each value as encoded text. A null timeStamp is stored as the epoch, which isExpired
     * then reports as expired.
     */
    public static synchronized void persist(Context context, double lat, double lon, double acc, Date timeStamp){

        SharedPreferences persistentPreferences= context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = persistentPreferences.edit();

        //Store

        String key = new StringBuilder(PREFERENCES_FILENAME).reverse().toString();
        // If encoding fails part way, the error is only logged and commit still runs, so values
        // put before the failure are saved alongside the older ones.
        try {
            if(timeStamp != null){
                prefEditor.putString(PREFERENCES_LAST_TIMESTAMP, SimpleCrypto.encode(key, locationTimestampFormat.format(timeStamp)));
            }else{
                prefEditor.putString(PREFERENCES_LAST_TIMESTAMP, SimpleCrypto.encode(key, locationTimestampFormat.format(new Date(0))));
            }

            prefEditor.putString(PREFERENCES_LAST_LAT, SimpleCrypto.encode(key, Double.toString(lat)));
            prefEditor.putString(PREFERENCES_LAST_LON, SimpleCrypto.encode(key, Double.toString(lon)));
            prefEditor.putString(PREFERENCES_LAST_ACC, SimpleCrypto.encode(key, Double.toString(acc)));

        } catch (Exception e) {
            DLog.e("Error persisting location cache", e);
        }
        // commit writes synchronously, and its boolean result is not checked.
        prefEditor.commit();
        DLog.v("GeoCheck", "Committed new location to cache");
    }

    /**
     * Stores a default location with fallback/sentinel values: lat and lng of (0,0), an accuracy of 1E08 and
     * a time stamp of the epoch.
     * @param context
     */
    public static void clear(Context context) {
        // After this, retrieve returns a non-null Location at (0,0) with accuracy 1.0E8 and time
        // 0, so both isExpired methods return true.
        persist(context, 0, 0, 1E08, new Date(0));
    }

    /**
     * Get the most recent cached location result
     * @param context
     * @return null if no location found
     */
    public static synchronized Location retrieve(Context context){

        Location ret = new Location("LocationCache");

        String key = new StringBuilder(PREFERENCES_FILENAME).reverse().toString();

        SharedPreferences persistentPreferences = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);

        // All three of lat, lon and acc must be present. The timestamp is not checked here and is
        // handled separately below.
        if(    persistentPreferences.contains(PREFERENCES_LAST_LAT) 
            && persistentPreferences.contains(PREFERENCES_LAST_LON) 
            && persistentPreferences.contains(PREFERENCES_LAST_ACC)) {

            try {
                ret.setLatitude(Double.parseDouble(SimpleCrypto.decode(key, persistentPreferences.getString(PREFERENCES_LAST_LAT, "0"))));
                ret.setLongitude(Double.parseDouble(SimpleCrypto.decode(key, persistentPreferences.getString(PREFERENCES_LAST_LON, "0"))));
                // Accuracy is written as a double but read back as a float; for example, the 1E08
                // stored by clear comes back as 1.0E8.
                ret.setAccuracy(Float.parseFloat(SimpleCrypto.decode(key, persistentPreferences.getString(PREFERENCES_LAST_ACC, String.valueOf(100000000)))));
                // A bad timestamp alone does not drop the location: a ParseException leaves the
                // time at 0, which makes the entry count as expired.
                try {
                    String date = SimpleCrypto.decode(key,persistentPreferences.getString(PREFERENCES_LAST_TIMESTAMP, ""));
                    Date timeStamp = locationTimestampFormat.parse(date);
                    ret.setTime(timeStamp.getTime());
                } catch (ParseException e) {
                    DLog.e("Error parsing expiration date",e);
                    ret.setTime(0);
                }
            } catch (Exception e){
                DLog.e("Error retrieving location data", e);
                ret = null;
            }

        } else {
            DLog.v("GeoCheck", "No lat/lon/acc values stored in LocationCache");
            ret = null;
        }
        return ret;
    }

    /**
     * Check whether the most recent cached location greater than 24 hours old
     * @param context
     * @return True if the cached time stamp is likely greater than 24 hours old
     */
    public static boolean isExpired(Context context){
        Location loc = retrieve(context);
        if(loc == null){
            DLog.v("GeoCheck", "Found null location in loc cache isExpired()");
            return true;
        }
        // Expiry is the stored time plus 24 hours. A time of 0 from a cleared or unparseable entry
        // is always past that.
        Calendar expirationTime = Calendar.getInstance();
        expirationTime.setTimeInMillis(loc.getTime());
        expirationTime.add(Calendar.HOUR_OF_DAY, 24);
        Calendar now = Calendar.getInstance();
        return now.after(expirationTime);       
    }
    
    /**
     * Same check with a window chosen by the caller. Because durationInMillis is an int, it tops
     * out near 24.8 days; for example, 3600000 means one hour.
     */
    public static boolean isExpired(Context context, int durationInMillis){
        Location loc = retrieve(context);
        if(loc == null){
            DLog.v("GeoCheck", "Found null location in loc cache isExpired()");
            return true;
        }
        DLog.v("GeoCheck", "Checking expiration in isExpired()");
        Calendar expirationTime = Calendar.getInstance();
        expirationTime.setTimeInMillis(loc.getTime());
        expirationTime.add(Calendar.MILLISECOND, durationInMillis);
        Calendar now = Calendar.getInstance();
        return now.after(expirationTime);       

    }
}
