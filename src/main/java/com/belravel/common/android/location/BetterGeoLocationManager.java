package com.belravel.common.android.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@Deprecated
public class BetterGeoLocationManager
{
	public enum Provider
	{
		NETWORK,
		GPS,
		NETWORK_AND_GPS
	}
	
	public static final int ACCURACY_MAX_VALUE = 100000000;
	
	public static class Params
	{
		/** Locations older than this time period can be ignored. */
		public long out_of_date = 1 * 1 * 60 * 1000;
		/** If a location is more accurate than this amount greater then it is acceptable */
		public float significant_accuracy = 100;
		/** Fails after waiting this amount of time for a reading */
		public long max_fix_duration = 1 * 1 * 60 * 1000;
		/** Locations more accurate than this are acceptable - equivalent of significant_accuracy for more relevant cases*/
		public float acceptible_accuracy = 1500;
		/** Minimum interval between location fix updates (in milliseconds) */
		public long check_interval = 0 * 1 * 10 * 1000;
		
		public Params()
		{
			
		}
		/** Locations better than acceptible_accuracy will be used */
		public Params(int acceptible_accuracy, long max_fix_duration)
		{
			this();
			this.acceptible_accuracy = acceptible_accuracy;
			this.max_fix_duration = max_fix_duration;
		}
	}

	private static Context context;
	private static LocationManager locationManager;

	private static Location currentBestLocation;
	
	private static ArrayList<GeoFixRecord> pendingRecords;
	
	private static HashMap<String, OneShotBroadcastRetriever> pendingReceivers;
	protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.belravel.SINGLE_LOCATION_UPDATE_ACTION";
	private static HashMap<String, PendingIntent> pendingIntents;

	/**
	 * Must run before any register or cancel call, because the record lists and maps are only
	 * created here.
	 */
	public static void init(Context c)
	{
		context = c;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		pendingRecords = new ArrayList<GeoFixRecord>();
		pendingReceivers = new HashMap<String, OneShotBroadcastRetriever>();
		pendingIntents = new HashMap<String, PendingIntent>();
	}

	public static class GeoFixRequest
	{
		public enum AcceptanceReason
		{
			TIMEOUT,
			ACCURATE,
			GOOD_ENOUGH
		}

		public GeoDispatcher.UseType useType;
		public Params params;
		public GeoPositionFixClientListener listener;
		public Provider provider;
		public GeoDispatcher.FixRequestType type;
		public long monitorPeriod;
		public int tries;
		public boolean prefersGpsFix, force_update;

		public AcceptanceReason reason;
		public long time_of_request;
		public long timeToFix;
		public String id = "";

		public GeoFixRequest(GeoDispatcher.UseType type, GeoPositionFixClientListener list, Provider provider, Params params, GeoDispatcher.FixRequestType t)
		{
			// Timeouts count from time_of_request, set just below. Any delay between building the
			// request and registering it counts against max_fix_duration.
			this.id = UUID.randomUUID().toString();
			this.useType = type;
			this.listener = list;
			this.params = params;
			this.provider = provider;
			this.type = t;
			this.prefersGpsFix = false;
			this.time_of_request = System.currentTimeMillis();
		}
	}

	public static class GeoFixRecord
	{
		public String id = "";
		public GeoPositionFixDispatchListener listener;
		public GeoFixRequest request;

		public GeoFixRecord(GeoFixRequest request, GeoPositionFixDispatchListener l)
		{
			// This id is separate from the request's id. The single-fix receiver and
			// pending-intent maps are keyed by this one.
			this.id = UUID.randomUUID().toString();
			this.request = request;
			this.listener = l;
		}
	}

	public interface GeoPositionFixClientListener
	{
		abstract public void onAcceptiblePositionFix(Location l, GeoFixRequest request);
	}

	public interface GeoPositionFixDispatchListener
	{
		abstract public void onAcceptiblePositionFix(Location l, String id);
	}

	// === Public interface ====================================================
	public static void registerRecord(final GeoFixRecord record)
	{
		// GeoFixRecord does not override equals, so this only rejects the very same record object.
		if (!pendingRecords.contains(record))
		{
			DLog.v("------------BetterGeoLocationManager----------------------");
			pendingRecords.add(record);

			// Easy case: timeout
			long now = System.currentTimeMillis();
			// The timeout uses wall-clock time since the request. The listener's own check further
			// down uses the fix timestamp instead.
			boolean timeout = now - record.request.time_of_request > record.request.params.max_fix_duration;
			DLog.v("GeoCheck", "Timeout Check: now: " + now + " rec start: " + record.request.time_of_request + " : rec diff: " + (now - record.request.time_of_request) +
					" max allowable: " + record.request.params.max_fix_duration + " TIMEOUT: " + timeout);
			if (timeout)
			{
				record.request.reason = GeoFixRequest.AcceptanceReason.TIMEOUT;
				record.request.timeToFix = now - record.request.time_of_request;
				if (record.listener != null)
					record.listener.onAcceptiblePositionFix(currentBestLocation, record.id);
				pendingRecords.remove(record);
			}
			else if (currentBestIsGoodEnough(record))
			{
				DLog.v("GeoCheck", "Current Best Location was good enough for record id: " + record.id);
				record.request.timeToFix = System.currentTimeMillis() - record.request.time_of_request;
				record.request.reason = GeoFixRequest.AcceptanceReason.GOOD_ENOUGH;
				if (record.listener != null)
					record.listener.onAcceptiblePositionFix(currentBestLocation, record.id);
				pendingRecords.remove(record);
			}
			else // register for updates
			{
				LocationManager locationManager = getLocationManager();
				final GeoLocationListener locationListener = new GeoLocationListener(record, locationManager);

				// The same listener is registered for every provider, with a minimum distance of
				// 0. One removeUpdates(listener) therefore stops all of them.
				switch (record.request.provider)
				{
					case NETWORK:
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, record.request.params.check_interval, 0, locationListener);
						break;
					case GPS:
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, record.request.params.check_interval, 0, locationListener);
						break;
					case NETWORK_AND_GPS:
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, record.request.params.check_interval, 0, locationListener);
						// hasGps also counts a disabled GPS provider.
						if (hasGps())
							locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, record.request.params.check_interval, 0, locationListener);
						break;
				}

				// The listener checks the timeout only when an update comes, so a provider that
				// never delivers one is timed out here, unless the listener finished or the record
				// was stamped for a new request since.
				final long requested = record.request.time_of_request;
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						if (record.request.time_of_request == requested && pendingRecords.remove(record))
						{
							record.request.reason = GeoFixRequest.AcceptanceReason.TIMEOUT;
							record.request.timeToFix = System.currentTimeMillis() - record.request.time_of_request;
							if (record.listener != null)
								record.listener.onAcceptiblePositionFix(currentBestLocation, record.id);
							locationListener.removeUpdates();
						}
					}
				}, record.request.params.max_fix_duration - (now - requested));
			}
		}
	}
	
	public static void registerSingleFixRecord(GeoFixRecord record)
	{
		DLog.v("GeoCheck", "------------BetterGeoLocationManager (SingleFixRequest) ----------------------");
		
		Location existing = null;
		float best_accuracy = Float.MAX_VALUE;
		long bestLocTime = Long.MIN_VALUE;
		long earliest_acceptable_loc_time = System.currentTimeMillis() - record.request.params.out_of_date;
		
		List<String> matchingProviders = locationManager.getAllProviders();
	    for (String provider : matchingProviders) 
	    {
	    	Location location = locationManager.getLastKnownLocation(provider);
	        if (location != null) 
	        {
	        	DLog.v("GeoCheck", "Got location from " + provider + " provider: " + location.getLatitude() + ", " + location.getLongitude() + "(" + location.getAccuracy() + ")");
	            float accuracy = location.getAccuracy();
	            long time = location.getTime();
	            
	            DLog.v("GeoCheck", "Location time: " + time + ", earliest time location is good: " + earliest_acceptable_loc_time);
	            // Keeps the fix with the smallest accuracy radius among those newer than the
	            // cutoff. On ties, the first provider wins.
	            if (time > earliest_acceptable_loc_time && accuracy < best_accuracy)
	            {
	            	DLog.v("GeoCheck", "Setting new best location value");
	            	existing = location;
	            	bestLocTime = time;
	            	best_accuracy = accuracy;
	            }
	        }
	        else DLog.v("GeoCheck", "Got null location for " + provider + " provider");
	     }
	    
	    DLog.v("GeoCheck", "Accuracy is : " + best_accuracy + " vs acceptible: " + record.request.params.acceptible_accuracy);
	    
	    DLog.v("GeoCheck", "Has existing location? " + (existing != null) + ", best time after min? " + (bestLocTime > earliest_acceptable_loc_time) +
	    		", best acc better than acceptable? " + (best_accuracy <= record.request.params.acceptible_accuracy));
	    
	    // If we have location data from a previous run and it's new enough and sufficiently accurate, we're done
	    if (!record.request.force_update && bestLocTime > earliest_acceptable_loc_time && best_accuracy <= record.request.params.acceptible_accuracy)
	    {
	    	DLog.v("GeoCheck", "Existing location is sufficient " + existing.getLatitude() + ", " + existing.getLongitude());
	    	record.request.listener.onAcceptiblePositionFix(existing, record.request);
	    	return;
	    }
	    
	    DLog.v("GeoCheck", "Making new location request");
	    
	    // Determine whether Network or GPS
	    String provider = LocationManager.GPS_PROVIDER;
	    // Any provider other than NETWORK, including NETWORK_AND_GPS, asks GPS alone.
	    if (record.request.provider == Provider.NETWORK) provider = LocationManager.NETWORK_PROVIDER;
	    
	    // Add a receiver for updates with the given provider
	    String INTENT_ACTION = SINGLE_LOCATION_UPDATE_ACTION + "|" + provider + "|" + record.id;
	    IntentFilter locIntentFilter = new IntentFilter(INTENT_ACTION);
	    OneShotBroadcastRetriever singleUpdateReceiver = new OneShotBroadcastRetriever(new OneShotLocationListener(record));
	    pendingReceivers.put(record.id, singleUpdateReceiver);
	    context.registerReceiver(singleUpdateReceiver, locIntentFilter);
	    
	    // Add the pending intent
	    Intent updateIntent = new Intent(INTENT_ACTION);
	    updateIntent.setPackage(context.getPackageName());
	    PendingIntent singleUpdatePI = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	    pendingIntents.put(record.id, singleUpdatePI);
	    
	    // Request a single update
	    locationManager.requestSingleUpdate(provider, singleUpdatePI);
	} 
	
	/**
	 * Cancels a pending Single Location Update Request
	 * @param recordId
	 * @return - true if a pending request was cancelled, false if no pending request was found
	 */
	public static synchronized boolean cancelSingleFixRequest(String recordId)
	{
		DLog.v("GeoCheck", "Got cancel request for recordId: " + recordId);
	    OneShotBroadcastRetriever receiver = pendingReceivers.get(recordId);
	    if (receiver != null)
	    {
	    	DLog.v("GeoCheck", "Unregistering single location update receiver");
	    	pendingReceivers.remove(recordId);
	    	
	    	try
	    	{
	    		// The receiver may already have unregistered itself in onReceive, which throws
	    		// IllegalArgumentException here.
	    		context.unregisterReceiver(receiver);
	    	}
	    	catch (IllegalArgumentException e)
	    	{
	    		DLog.e("Broadcast receiver not registered", e);
	    	}
	    		
	    	PendingIntent singleUpdatePI = pendingIntents.get(recordId);
	    	if (singleUpdatePI != null)
	    	{
	    		DLog.v("GeoCheck", "Unregistering single location update pending intent");
	    		pendingIntents.remove(recordId);
	    		locationManager.removeUpdates(singleUpdatePI);
	    	}
	    		
	    	return true;
	    }
	    
	    DLog.v("GeoCheck", "Ignoring cancel request since original request is no longer pending");
	    return false;
	}
	
	public static boolean gpsEnabled() 
	{
		LocationManager mlocManager = getLocationManager();
		// true limits the list to enabled providers.
		List<String> enabledProviders = mlocManager.getProviders(true);		
		return enabledProviders.contains(LocationManager.GPS_PROVIDER);
	}

	public static boolean networkEnabled()
	{
		LocationManager mlocManager = getLocationManager();
		List<String> enabledProviders = mlocManager.getProviders(true);
		return enabledProviders.contains(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean hasGps() 
	{
		LocationManager mlocManager = getLocationManager();
		// false lists every provider, enabled or not.
		List<String> allProviders = mlocManager.getProviders(false);		
		return allProviders.contains(LocationManager.GPS_PROVIDER);
	}


	public static boolean lbsEnabled() 
	{
		boolean enabled = false;
		LocationManager locationManager = getLocationManager();
		if (locationManager != null) 
		{
			List<String> enabledProviders = locationManager.getProviders(true);
			enabled = enabledProviders.contains(LocationManager.GPS_PROVIDER) || enabledProviders.contains(LocationManager.NETWORK_PROVIDER);
		}
		return enabled;
	}
	
	public static boolean isGpsFix(Location loc)
	{
		return loc.getProvider().equals(LocationManager.GPS_PROVIDER);
	}
	
	public static Location getLastKnownLocation()
	{
    	LocationManager locationManager = getLocationManager();
    	// Returns the first non-null fix in the order GPS, network, passive, not the most accurate
    	// one. It only seeds currentBestLocation when none is held yet.
    	Location bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    	if (bestLocation == null)
    		bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	if (bestLocation == null)
    		bestLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    	if (currentBestLocation == null)
    		currentBestLocation = bestLocation;
    	
		return bestLocation;
	}
	
	public static float getCurrentBestLocationAccuracy()
	{
		// Reports 10000 when no fix is held.
		return currentBestLocation == null ? 10000 : currentBestLocation.getAccuracy(); 
	}
	
	// === Helper Methods =======================================================
    private static LocationManager getLocationManager()
    {
        if (locationManager == null)
            locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager;
    }
    
    private static boolean currentBestIsGoodEnough(GeoFixRecord record)
    {
    	boolean isGoodEnough = false; 
    	Location l = currentBestLocation;
    	DLog.v("GeoCheck", "Checking Best is Good engouh");
		if (l == null)
			DLog.v("GeoCheck", "Current Best is null");
		else
		{
			DLog.v("GeoCheck", "Current Best estimate: " + currentBestLocation.getLatitude() + "  " + currentBestLocation.getLongitude() + " " + currentBestLocation.getAccuracy() + " ");
			// Have we got one which is good enough?
			DLog.v("GeoCheck", "Expiration check: request: " + record.request.time_of_request + 
					" fix time: " + l.getTime() + " diff: " + (record.request.time_of_request - l.getTime()));
			// A fix taken after the request gives a negative difference and always passes. Only
			// fixes older than the request by out_of_date or more fail.
			boolean not_expired = record.request.time_of_request - l.getTime() < record.request.params.out_of_date;
			boolean is_accurate = l.getAccuracy() < record.request.params.acceptible_accuracy;
			DLog.v("GeoCheck", "Not expired: " + not_expired + " accurate: " + is_accurate);
			
			isGoodEnough = not_expired && is_accurate;
			// With prefersGpsFix, a fix from a non-GPS provider is never good enough, however
			// accurate it is.
			if (record.request.prefersGpsFix)
				isGoodEnough = isGoodEnough && (record.request.prefersGpsFix && isGpsFix(l));
		}
		
		return isGoodEnough;
    }
			
	
    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    private static boolean isBetterLocation(Location location, Location currentBestLocation, Params params) 
    {
		boolean isBetter = false;
    	if (currentBestLocation == null) 
    	{
            // A new location is always better than no location
            isBetter = true;
        }
    	else
    	{
	        // Check whether the new location fix is newer or older
	        long timeDelta = location.getTime() - currentBestLocation.getTime();
	        // With out_of_date 60000, a fix more than 60 s newer wins whatever its accuracy, and
	        // one more than 60 s older always loses.
	        boolean isSignificantlyNewer = timeDelta > params.out_of_date;
	        boolean isSignificantlyOlder = timeDelta < -params.out_of_date;
	        boolean isNewer = timeDelta > 0;
	
	        // A significantly newer reading is better, a significantly older one is worse
	        if (isSignificantlyNewer) isBetter = true;
	        else if (isSignificantlyOlder) isBetter = false;
	        else
	        {
	    	
	        
	        // This block will only execute if the timestamps are similar, meaning we have to determine
	        // which provider is better    
		        // Difference in accuracy.  Positive value => this location is less accurate.
		        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		        boolean isLessAccurate = accuracyDelta > 0;
		        boolean isMoreAccurate = accuracyDelta < 0;
		        
		        // Better if more accurate, or newer and not less accurate
		        isBetter = isMoreAccurate || (isNewer && !isLessAccurate);
	        }
    	}
        return isBetter;
    }

    /** Checks whether two providers are the same  */
    private static boolean isSameProvider(String provider1, String provider2) 
    {
        if (provider1 == null) return provider2 == null;
        else return provider1.equals(provider2);
    }
    
    public static class GeoLocationListener implements LocationListener
    {
		public GeoFixRecord record;
    	public LocationManager locationManager;
    	
    	public GeoLocationListener(GeoFixRecord record, LocationManager manager)
    	{
    		this.record = record;
    		this.locationManager = manager;
 	   	}
    	
    	public void removeUpdates()
    	{
    		BetterGeoLocationManager.getLocationManager().removeUpdates(this);
    	}
    	
    	@Override
		public void onLocationChanged(Location location)
    	{
    		DLog.v("GeoCheck", "BetterGeoLocationManager------- Location update: accuracy: " + location.getAccuracy() + " lat: " + location.getLatitude() + " long: " + location.getLongitude());
		// Determine whether or not this location is a fix that will make us finish
		boolean is_better = isBetterLocation(location, currentBestLocation, record.request.params);
		long loctime = location.getTime();
		// The timeout here compares the fix timestamp, not the current time, against the request
		// time.
		boolean timeout = loctime - record.request.time_of_request > record.request.params.max_fix_duration;
		DLog.v("GeoCheck", "Timeout: " + timeout + "  loc time: " + loctime + " req start: " + record.request.time_of_request + " : req diff: " + (loctime - record.request.time_of_request));
		if (is_better)
    	{
			currentBestLocation = location;
		}
		// currentBestLocation is shared by all records, so a fix stored for an earlier request can
		// satisfy this one. It is non-null here because a null best is always replaced.
		boolean is_accurate = currentBestLocation.getAccuracy() < record.request.params.acceptible_accuracy;
		
		boolean currentLocIsGpsFix = isGpsFix(currentBestLocation);
		
		long now = System.currentTimeMillis();
		
		// If the fix is neither timed out nor accurate, the listener stays registered and waits
		// for the next update.
		if (timeout)
		{
			record.request.reason = GeoFixRequest.AcceptanceReason.TIMEOUT;
			record.request.timeToFix = now - record.request.time_of_request;
			if (record.listener != null)
				record.listener.onAcceptiblePositionFix(currentBestLocation, record.id);
			locationManager.removeUpdates(this);
			pendingRecords.remove(record);
		}
		else if (is_accurate)
		{
			record.request.reason = GeoFixRequest.AcceptanceReason.ACCURATE;
			record.request.timeToFix = now - record.request.time_of_request;
			// If we want a GPS fix as well as accuracy, we need to wait for GPS or timeout
			if (record.request.prefersGpsFix)
			{
				// Finish on a GPS fix or when close to the maximum fix duration, else keep waiting
				if (currentLocIsGpsFix || record.request.timeToFix > record.request.params.max_fix_duration - 5000)
				{
					if (record.listener != null)
						record.listener.onAcceptiblePositionFix(currentBestLocation, record.id);
					locationManager.removeUpdates(this);
					pendingRecords.remove(record);
				}
			}
			// We've got an accurate position, so that's all we care about...
			else
			{
				if (record.listener != null)
					record.listener.onAcceptiblePositionFix(currentBestLocation, record.id);
				locationManager.removeUpdates(this);
				pendingRecords.remove(record);
			}
		}
    }
    	
    	@Override
		public void onProviderDisabled(String provider) { }
    	@Override
		public void onProviderEnabled(String provider) { }
    	@Override
		public void onStatusChanged(String provider, int status, Bundle extras) { }
    }
    
    /**
     * Used for single location update requests. Unregisters the one-shot listeners when 
     * it gets the update
     */
    protected static class OneShotBroadcastRetriever extends BroadcastReceiver
	{
		private OneShotLocationListener listener;
		
		public OneShotBroadcastRetriever(OneShotLocationListener listener)
		{
			this.listener = listener;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts without a location (provider status) are ignored and the receiver stays
			// registered; once a location arrives, later broadcasts for this action are not handled.
			String key = LocationManager.KEY_LOCATION_CHANGED;
			// The location arrives in the KEY_LOCATION_CHANGED extra of the broadcast sent by
			// requestSingleUpdate.
			Location location = (Location) intent.getExtras().get(key);
			if (location == null)
				return;
			context.unregisterReceiver(this);
			pendingReceivers.remove(listener.record.id);
			if (listener != null && location != null)
			{
				listener.onLocationChanged(location);
			}
			
			PendingIntent singleUpdatePI = pendingIntents.get(listener.record.id);
			if (singleUpdatePI != null)
			{
		    	pendingIntents.remove(listener.record.id);
				BetterGeoLocationManager.locationManager.removeUpdates(singleUpdatePI);
			}
		}
	}
	
	/**
	 * A one shot listener for retrieving a single location update without instantiating new threads
	 *
	 */
	protected static class OneShotLocationListener implements LocationListener
	{
		private GeoFixRecord record;
		
		public OneShotLocationListener(GeoFixRecord record)
		{
			this.record = record;
		}
		
		@Override
		public void onLocationChanged(Location l)
		{
			// Passes along whatever fix arrives, with no accuracy or age check, and calls the
			// request's client listener rather than the record's dispatch listener.
			record.request.listener.onAcceptiblePositionFix(l, record.request);
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}
		
	}    
}
