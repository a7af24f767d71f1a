/*
 * Wraps the Android LocationManager in static state that init sets up: it reads each provider's
 * cached fix and filters it by age and accuracy, it answers provider status queries, and it issues
 * one-shot fix requests whose result arrives as a broadcast. updateSingleFix registers a receiver
 * for an action unique to a GeoFixRecord and stores that receiver and a PendingIntent under the
 * record id. When the broadcast arrives, OneShotBroadcastRetriever unregisters itself and hands
 * the Location to OneShotLocationListener, which forwards it and the record to YinzGeoDispatcher;
 * the receiver then removes the PendingIntent. cancelSingleFixRequest tears the same pair down
 * early. The context and the maps exist only after init, so init must run first.
 */
package com.belravel.common.android.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.belravel.common.android.util.DLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class YinzLocationManager
{
	public static final boolean NEW_4G_VENUE_DEBUG = false;
	
	/**
	 * getLastKnownLocationForProvider and updateSingleFix map GPS to the gps provider and map both
	 * NETWORK and NETWORK_AND_GPS to the network provider.
	 */
	public enum Provider
	{
		NETWORK, GPS, NETWORK_AND_GPS
	}
	
	public static class Params
	{
		public long max_age_of_fix;		  //How old is an acceptable fix in milliseconds?
		public float min_accuracy;		  //What is the min accuracy measured in meters (lower the required accuracy is the more accurate the location will be)
		public float acceptible_accuracy; //Accuracy in meters that is considered good enough

		
		public Params()
		{
			max_age_of_fix = 15*60*1000; //15 Minute old fix (expired)
			min_accuracy = 200; //Within 200M accuracy
			acceptible_accuracy = 50; //Within 50M accuracy		
		}
		
		public Params(long max_age, float min_acc, float good_acc)
		{
			max_age_of_fix = max_age;
			min_accuracy = min_acc;
			acceptible_accuracy = good_acc;
		}
		
		/**
		 * acceptible_accuracy is left at the float default of 0 by this constructor.
		 */
		public Params(long max_age, float min_acc)
		{
			max_age_of_fix = max_age;
			min_accuracy = min_acc;
		}
	}
	
	/**
	 * The constructor stamps a random id and the request time; reason, tries, timeToFix,
	 * monitorPeriod and force_update start at the Java defaults null, 0 and false.
	 */
	public static class GeoFixRequest
	{
		public static enum AcceptanceReason
		{
			TIMEOUT, ACCURATE, GOOD_ENOUGH
		}
		
		public long time_of_request;
		public String id = "";
		
		public YinzGeoDispatcher.UseType useType;
		public GeoPositionFixClientListener listener;
		public Provider provider;
		public Params params;
		public YinzGeoDispatcher.FixRequestType type;

		public AcceptanceReason reason;
		public int tries;		
		public long timeToFix;
		public long monitorPeriod;
		public boolean force_update;
	
		
		public GeoFixRequest(YinzGeoDispatcher.UseType type, GeoPositionFixClientListener list, Provider provider, Params params, YinzGeoDispatcher.FixRequestType fixRequestType)
		{
			this.id = UUID.randomUUID().toString();
			this.useType = type;
			this.listener = list;
			this.params = params;
			this.provider = provider;
			this.type = fixRequestType;
			this.time_of_request = System.currentTimeMillis();
		}
	}
	
	/**
	 * The record gets its own random id, separate from the request's id, and that id keys
	 * pendingReceivers and pendingIntents and ends the broadcast action.
	 */
	public static class GeoFixRecord
	{
		public String id = "";

		public GeoFixRequest request;
		public GeoPositionFixDispatchListener listener;
		
		public GeoFixRecord(GeoFixRequest request, GeoPositionFixDispatchListener l) 
		{
			this.id = UUID.randomUUID().toString();
			this.request = request;
			this.listener = l;
		}
	}

	public interface GeoPositionFixClientListener
	{
		void onAcceptiblePositionFix(Location location, GeoFixRequest request);
	}

	public interface GeoPositionFixDispatchListener
	{
		void onAcceptiblePositionFix(Location location, GeoFixRecord record);
	}

	
	/**
	 * updateSingleFix appends "|provider|recordId" to this prefix, so every record listens on its
	 * own action.
	 */
	protected static String SINGLE_LOCATION_UPDATE_ACTION = "com.belravel.SINGLE_LOCATION_UPDATE_ACTION";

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
			// Unregistering first makes the receiver single-use.
			context.unregisterReceiver(this);
			String key = LocationManager.KEY_LOCATION_CHANGED;
			// For PendingIntent delivery LocationManager puts the fix in the KEY_LOCATION_CHANGED
			// extra.
			Location location = (Location)intent.getExtras().get(key);
			if (listener != null && location != null)
				listener.onLocationChanged(location);
			
			// The PendingIntent is dropped from the map and from LocationManager so nothing more
			// is delivered for this record.
			PendingIntent singleUpdatePI = pendingIntents.get(listener.record.id);
			if (singleUpdatePI != null)
			{
				pendingIntents.remove(listener.record.id);
				locationManager.removeUpdates(singleUpdatePI);
			}
		}
	}
	
	/**
	 * Only onLocationChanged does work; it passes the fix, which the log allows to be null,
	 * together with its record to the dispatcher singleton. The provider callbacks are empty.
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
			DLog.v("GeoCheck","NEW FIX RECEIVED FOR PROVIDER: " + ((l!=null)? l.getProvider() : "null location"));
			YinzGeoDispatcher.getInstance().onAcceptiblePositionFix(l, record);
		}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	}

	
	
	public static final int ACCURACY_MAX_VALUE = 100000000;

	/**
	 * Orders fixes by timestamp ascending, so the oldest comes first.
	 */
	private static Comparator<Location> time_sort = new Comparator<Location>()
	{		
		@Override
		public int compare(Location l1, Location l2) {
			Long t1 = l1.getTime();
			Long t2 = l2.getTime();
			return t1.compareTo(t2);
		}
	};
	
	/**
	 * Orders fixes by accuracy radius ascending, so the most accurate fix comes first.
	 */
	private static Comparator<Location> accuracy_sort = new Comparator<Location>()
	{		
		@Override
		public int compare(Location l1, Location l2) {
			Float acc1 = l1.getAccuracy();
			Float acc2 = l2.getAccuracy();
			return acc1.compareTo(acc2);
		}
	};
	
	private static Location currentBestLocation;
	private static LocationManager locationManager;
	private static Context context;
	private static Handler mainHandler;
	
	/**
	 * pendingReceivers and pendingIntents are both keyed by GeoFixRecord.id, and updateSingleFix
	 * fills both for the same record.
	 */
	private static HashMap<String,OneShotBroadcastRetriever> pendingReceivers;
	private static HashMap<String,PendingIntent> pendingIntents;
	private static ArrayList<GeoFixRecord> pendingRecords;
	
	/**
	 * Calling init again replaces all three collections, and any requests tracked in the old ones
	 * are no longer reachable through them.
	 */
	public static void init(Context c)
	{
		YinzLocationManager.context = c;
		mainHandler = new Handler(c.getApplicationContext().getMainLooper());
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		pendingRecords = new ArrayList<YinzLocationManager.GeoFixRecord>();
		pendingReceivers = new HashMap<String, YinzLocationManager.OneShotBroadcastRetriever>();
		pendingIntents = new HashMap<String, PendingIntent>();
	}
	
	//returns any system-cached network fix (or gps fix if none) within 5km accuracy
	public static Location getRoughLastKnownLocation()
	{
		//setting up intake parameter
		long cutoffTime = 0; //Accept all
		// With cutoffTime 0, any fix with a positive timestamp passes the age test; the accuracy
		// test is strict, so 4999 m passes and 5000 m fails.
		int minAccuracy = 5000; //Accept everything 5km or better

		
		ArrayList<Location> availableFixList = new ArrayList<Location>();
		HashMap<String, Location> availableFixMap = new HashMap<String, Location>();
		ArrayList<Location> disqualifiedList = new ArrayList<Location>();
		HashMap<String,Location> disqualifiedMap = new HashMap<String, Location>();
		
		//We'll evaluate all providers, more data is better!
		List<String> providers = locationManager.getAllProviders();
		// Each provider contributes at most one fix, its last known one, and a provider with no
		// cached fix is skipped.
		for (String provider : providers)
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null)
			{
				long time = location.getTime();
				DLog.v("GeoCheck","System-cached location from " + provider+": "+location.getLatitude()+", "+location.getLongitude()+"("+location.getAccuracy()+") Expired: " + (time <= cutoffTime));
				
				float accuracy = location.getAccuracy();
				if (time > cutoffTime && accuracy < minAccuracy)
				{
					availableFixList.add(location);
					availableFixMap.put(provider, location);
				}
				else
				{
					disqualifiedList.add(location);
					disqualifiedMap.put(provider, location);
				}
			}
		}

		// A network fix is preferred over a gps fix. A fix from any other provider can enter the
		// map but is never returned, and null comes back when neither qualifies.
		Location providerFix = availableFixMap.get(LocationManager.NETWORK_PROVIDER);
		if (providerFix == null)
		{
			providerFix = availableFixMap.get(LocationManager.GPS_PROVIDER);
		}
		
		return providerFix;
	}

	/**
	 * The result is only the requested provider's cached fix, and only if that fix passes both
	 * tests. A qualifying fix from another provider is not used, so null can come back even when
	 * one exists.
	 */
	public static Location getLastKnownLocationForProvider(GeoFixRecord record)
	{
		String requested_provider = (record.request.provider == Provider.GPS) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		DLog.v("GeoCheck","------------ YinzLocationManager (Last Known Provider Fix Request - ["+requested_provider+"]) ----------------------");
		
		//setting up intake parameter
		long now = System.currentTimeMillis();
		// Example: with max_age_of_fix 900000 and now 10000000, the cutoff is 9100000; a fix
		// timestamped exactly 9100000 counts as expired because the test below is strict.
		long cutoffTime = now - record.request.params.max_age_of_fix;
		
		ArrayList<Location> availableFixList = new ArrayList<Location>();
		HashMap<String, Location> availableFixMap = new HashMap<String, Location>();
		ArrayList<Location> disqualifiedList = new ArrayList<Location>();
		HashMap<String,Location> disqualifiedMap = new HashMap<String, Location>();
		
		//We'll evaluate all providers, more data is better!
		List<String> providers = locationManager.getAllProviders();
		for (String provider : providers)
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null)
			{
				long time = location.getTime();
				DLog.v("GeoCheck","System-cached location from " + provider+": "+location.getLatitude()+", "+location.getLongitude()+"("+location.getAccuracy()+") Expired: " + (time <= cutoffTime));
				float accuracy = location.getAccuracy();
				// The accuracy must be strictly below min_accuracy, so with the default of 200 a
				// 200 m fix is disqualified.
				if (time > cutoffTime && accuracy < record.request.params.min_accuracy)
				{
					availableFixList.add(location);
					availableFixMap.put(provider, location);
				}
				else
				{
					disqualifiedList.add(location);
					disqualifiedMap.put(provider, location);
				}
			}
		}

		Location providerFix = availableFixMap.get(requested_provider);
		
		return providerFix;
	}
	

	/*
	 * A single update will not update frequently, it will only call the listener once
	 */
	public static void updateSingleFix(GeoFixRecord record)
	{
		// A null record is only logged, and no request is made.
		if (record == null)
		{
			DLog.v("GeoCheck","updateSingleFix(): Record is NULL! CANNOT update fix!");
		}
		
		else
		{
			final String providerName = (record.request.provider == Provider.GPS) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER; 

			//Register the broadcast receiver to receive the update
			final String INTENT_ACTION = SINGLE_LOCATION_UPDATE_ACTION + "|" + providerName + "|" + record.id; 
			DLog.v("GeoCheck","System-cached location IS NOT sufficient, was force required?: " + record.request.force_update + ", Making new location request");

			IntentFilter locIntentFilter = new IntentFilter(INTENT_ACTION);
			OneShotLocationListener listener = new OneShotLocationListener(record);
			OneShotBroadcastRetriever singleUpdateReceiver = new OneShotBroadcastRetriever(listener);
			
			// The receiver is stored before it is registered, so cancelSingleFixRequest can find
			// it under the record id.
			pendingReceivers.put(record.id, singleUpdateReceiver);
			
			// From API 33 a registration can carry an export flag, and here the receiver is
			// declared not exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				context.registerReceiver(singleUpdateReceiver, locIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			else
				context.registerReceiver(singleUpdateReceiver, locIntentFilter);
			
			//And request a one-time location update delivered to that receiver
			Intent updateIntent = new Intent(INTENT_ACTION);
			// Setting the package limits the broadcast to this app.
			updateIntent.setPackage(context.getPackageName());
			// Every request uses request code 0, but each record's action differs, and Intent
			// matching compares actions, so each record gets its own PendingIntent instead of
			// overwriting another one.
			int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			// From API 31 a PendingIntent must declare its mutability, and being mutable lets
			// LocationManager add the location extra when it fires.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				piFlags |= PendingIntent.FLAG_MUTABLE;
			PendingIntent singleUpdatePI = PendingIntent.getBroadcast(context, 0, updateIntent, piFlags);
			pendingIntents.put(record.id, singleUpdatePI);
			// The fix is delivered once, as a broadcast through singleUpdatePI, to the receiver
			// registered above.
			locationManager.requestSingleUpdate(providerName, singleUpdatePI);
		}
	}
	
	/**
	 * Returns false, and touches no PendingIntent, when no receiver is stored under recordId.
	 * Otherwise the receiver and then its PendingIntent are removed. synchronized serialises only
	 * calls to this method.
	 */
	public static synchronized boolean cancelSingleFixRequest(String recordId)
	{		
		boolean retVal = true;
		DLog.v("GeoCheck","Got cancel request for recordId: " + recordId);
		OneShotBroadcastRetriever receiver = pendingReceivers.get(recordId); 
		if (receiver != null)
		{
			DLog.v("GeoCheck","Unregistering single location update receiver");
			pendingReceivers.remove(recordId);
			
			try
			{
				// The receiver may already have unregistered itself in onReceive, in which case
				// this call throws IllegalArgumentException, which is only logged.
				context.unregisterReceiver(receiver);
			}
			catch (IllegalArgumentException e)
			{
				DLog.e("Broadcast receiver not registered", e);
			}
			
			PendingIntent singleUpdatePI = pendingIntents.get(recordId);
			if (singleUpdatePI != null)
			{
				DLog.v("GeoCheck","Unregistering single location update pending intent");
				pendingIntents.remove(recordId);
				locationManager.removeUpdates(singleUpdatePI);
			}
		}
		else
		{
			retVal = false;
			DLog.v("GeoCheck","Ignoring cancel request since original request is no longer pending");
		}
		
		return retVal;
	}
	
	public static boolean gpsEnabled()
	{
		if (getLocationManager() == null)
			return false;
		
		// getProviders(true) lists only enabled providers.
		List<String> list = getLocationManager().getProviders(true);
		return list.contains(LocationManager.GPS_PROVIDER);
	}
	
	public static boolean networkEnabled()
	{
		if (getLocationManager() == null)
			return false;
		
		List<String> list = getLocationManager().getProviders(true);
		return list.contains(LocationManager.NETWORK_PROVIDER);
	}
		
	public static boolean hasGps()
	{
		if (getLocationManager() == null)
			return false;
		
		// getProviders(false) lists all providers, so a device whose gps is switched off still
		// counts.
		List<String> list = getLocationManager().getProviders(false);
		return list.contains(LocationManager.GPS_PROVIDER);
	}

	public static boolean lbsEnabled()
	{
		if (getLocationManager() == null)
			return false;
		
		List<String> list = getLocationManager().getProviders(true);
		// True when either gps or network is enabled.
		return list.contains(LocationManager.GPS_PROVIDER) || list.contains(LocationManager.NETWORK_PROVIDER);
	}
	
	public static boolean isGpsFix(Location loc)
	{
		if (loc == null)
			return false;
		
		return loc.getProvider().equals(LocationManager.GPS_PROVIDER);
	}
	
	public static float getCurrentBestLocationAccuracy()
	{
		// With no stored best fix, 10000 is returned in place of an accuracy radius.
		if (currentBestLocation == null)
			return 10000;
		return currentBestLocation.getAccuracy();
	}
	
	/**
	 * With no stored fix the answer is true. Example: a fix at 1000000 ms with duration 60000
	 * expires at 1060000, and the result is true only once the current time is strictly after
	 * that.
	 */
	public static boolean isCurrentBestFixOlderThan(long duration)
	{
		if (currentBestLocation == null)
			return true;
		
		Calendar expire_time = Calendar.getInstance();
		expire_time.setTimeInMillis(currentBestLocation.getTime() + duration);
		Calendar now = Calendar.getInstance();
		
		return now.after(expire_time);
	}
	
	/**
	 * The lookup relies on the context that init stores, so without init the context is null.
	 */
	private static LocationManager getLocationManager()
	{
		if (locationManager == null)
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			
		return locationManager;
	}
	
	
}
