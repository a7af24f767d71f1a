/*
 * Routes location-fix requests from clients to BetterGeoLocationManager and routes the resulting
 * fixes back to the clients. Each request is wrapped in a GeoFixRecord whose id keys request_map,
 * and the shared dispatcher instance is handed to the record as its callback, so
 * onAcceptiblePositionFix finds the request by that id and forwards the fix to the client
 * listener. Single-fix entries are dropped after their first callback. Monitor entries keep their
 * map entry and a daemon Timer that re-registers the record on the main thread every period. init
 * must run before requestMonitor and before any overload that uses default params, because it
 * creates the default Params and the main-thread Handler.
 */
package com.belravel.common.android.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.belravel.common.android.location.BetterGeoLocationManager.GeoFixRecord;
import com.belravel.common.android.location.BetterGeoLocationManager.GeoFixRequest;
import com.belravel.common.android.location.BetterGeoLocationManager.GeoPositionFixClientListener;
import com.belravel.common.android.location.BetterGeoLocationManager.GeoPositionFixDispatchListener;
import com.belravel.common.android.location.BetterGeoLocationManager.Provider;
import com.belravel.common.android.util.DLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class intermediates between clients and the BetterGeoLocationManager class.  It is responsible for configuring location requests
 * to combinations of desired power consumption levels and accuracy (in meters).  
 */
@Deprecated
public class GeoDispatcher implements GeoPositionFixDispatchListener
{
    /**
     * Set only by init; MonitorTimerTask posts through it, so requestMonitor needs init to have
     * run first.
     */
    private static Handler mainThreadHandler;
	/**
	 * Built at class load through getInstance; every record registers this shared object as its
	 * callback target, not the receiver of the call.
	 */
	private static GeoDispatcher instance = getInstance();
	/**
	 * Maps record id to request for both single-fix and monitor requests; the callback,
	 * cancelSingleFixRequest and cancelMonitor all read or remove entries here.
	 */
	private Map<String, GeoFixRequest> request_map = new HashMap<String, GeoFixRequest>();
	/**
	 * Keyed by the request object, not the record id, so cancelMonitor must first turn the id into
	 * a request through request_map.
	 */
	private Map<GeoFixRequest, Timer> active_monitors = new HashMap<GeoFixRequest, Timer>();
	private Map<String, GeoFixRequest> request_lookup = new HashMap<String, GeoFixRequest>();
	
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms between monitor checks.
	 */
	private static final long DEFAULT_MONITOR_PERIOD = 60l * 60l * 1000l; // 1 hour by default
	
	public static final int DEFAULT_HIGH_ACC_VALUE = 100;
	public static final int DEFAULT_MED_ACC_VALUE = 1000;
	public static final int DEFAULT_LOW_ACC_VALUE = 10000;
	
	public static BetterGeoLocationManager.Params DEFAULT_GEOFENCE_LOW_ACC_PARAMS;
	public static BetterGeoLocationManager.Params DEFAULT_GEOFENCE_MED_ACC_PARAMS;
	public static BetterGeoLocationManager.Params DEFAULT_GEOFENCE_HIGH_ACC_PARAMS;
	public static BetterGeoLocationManager.Params DEFAULT_CHECKIN_PARAMS;		
	public static BetterGeoLocationManager.Params DEFAULT_LIVE_VIDEO_PARAMS;
	public static BetterGeoLocationManager.Params DEFAULT_RADIO_PARAMS;
	
	/**
	 * Initializes the default request parameters and the main-thread handler.
	 */
	public static void init(Context c)
	{
		DEFAULT_RADIO_PARAMS = new BetterGeoLocationManager.Params(1000, 15 * 1000);
		DEFAULT_RADIO_PARAMS.out_of_date = 15 * 60 * 1000;
		
		DEFAULT_LIVE_VIDEO_PARAMS = new BetterGeoLocationManager.Params(150, 30 * 1000);
		DEFAULT_LIVE_VIDEO_PARAMS.out_of_date = 1 * 1000;
		
		// Assigns the same object as the radio params, not a copy, so a change to one of these two
		// fields' Params is seen through both.
		DEFAULT_CHECKIN_PARAMS = DEFAULT_RADIO_PARAMS; // checkins should use by default the exact same params as radio
		
		DEFAULT_GEOFENCE_LOW_ACC_PARAMS = new BetterGeoLocationManager.Params(DEFAULT_LOW_ACC_VALUE, 24 * 60 * 60 * 1000);
		DEFAULT_GEOFENCE_LOW_ACC_PARAMS.out_of_date = 24 * 60 * 60 * 1000;
		
		DEFAULT_GEOFENCE_MED_ACC_PARAMS = new BetterGeoLocationManager.Params(DEFAULT_MED_ACC_VALUE, 24 * 60 * 60 * 1000);
		DEFAULT_GEOFENCE_MED_ACC_PARAMS.out_of_date = 24 * 60 * 60 * 1000;
		
		DEFAULT_GEOFENCE_HIGH_ACC_PARAMS = new BetterGeoLocationManager.Params(DEFAULT_HIGH_ACC_VALUE, 24 * 60 * 60 * 1000);
		DEFAULT_GEOFENCE_HIGH_ACC_PARAMS.out_of_date = 24 * 60 * 60 * 1000;
		
		// Binds the handler to the main looper, so posted work runs on the main thread.
		mainThreadHandler = new Handler(c.getMainLooper());
	}
	
	public enum UseType
	{
		RADIO,
		LIVE_VIDEO,
		CHECKIN,
		GEOFENCE_LOW,
		GEOFENCE_MED,
		GEOFENCE_HIGH,
	}
	
	protected GeoDispatcher()
	{
		
	}
	
	public void requestFix(UseType t, BetterGeoLocationManager.Params params, GeoPositionFixClientListener l, Provider p)
	{
		// This overload also marks the request SINGLE_FIX, so onAcceptiblePositionFix removes its
		// entry after the first fix.
		GeoFixRequest request = new GeoFixRequest(t, l, p, params, FixRequestType.SINGLE_FIX);

		GeoFixRecord record = new GeoFixRecord(request, instance);
		this.request_map.put(record.id, request);
		DLog.v("GeoCheck", "Registering Fix request with BetterGeo for record id: " + record.id + " request id: " + request.id);
		BetterGeoLocationManager.registerRecord(record);
	}
	
	public void requestFix(UseType t, GeoPositionFixClientListener l, Provider p)
	{
		requestFix(t, getDefaultParams(t), l, p);
	}
	
	/**
	 * Returns the record id, which is the key that cancelSingleFixRequest expects; force_update is
	 * set before the record wraps the request.
	 */
	public String requestSingleFix(UseType t, BetterGeoLocationManager.Params params, GeoPositionFixClientListener l, Provider p, boolean force_update)
	{
		GeoFixRequest request = new GeoFixRequest(t, l, p, params, FixRequestType.SINGLE_FIX);
		request.force_update = force_update;
		GeoFixRecord record = new GeoFixRecord(request, instance);
		this.request_map.put(record.id, request);		
		DLog.v("GeoCheck", "Registering SINGLE Fix request with BetterGeo for record id: " + record.id + " request id: " + request.id);
		BetterGeoLocationManager.registerSingleFixRecord(record);
		return record.id;
	}
	
	public String requestSingleFix(UseType t, GeoPositionFixClientListener l, Provider p)
	{
		return requestSingleFix(t, getDefaultParams(t), l, p, false);
	}
	
	public String requestSingleFix(UseType t, GeoPositionFixClientListener l, Provider p, boolean force_update)
	{
		return requestSingleFix(t, getDefaultParams(t), l, p, force_update);
	}
	
	/**
	 * Try to cancel a Single Fix request
	 * @param request_id the record id returned when the request was made
	 * @return the result reported by BetterGeoLocationManager
	 */
	public boolean cancelSingleFixRequest(String request_id)
	{
		// The local entry is removed whatever the manager reports, so a fix that arrives later for
		// this id finds no request and is ignored.
		this.request_map.remove(request_id);
		return BetterGeoLocationManager.cancelSingleFixRequest(request_id);
	}
	
	/**
	 * A null request is ignored without error; a caller-built request keeps whatever
	 * FixRequestType it already has.
	 */
	public void requestFix(GeoFixRequest request)
	{
		if(request != null)
		{
			GeoFixRecord record = new GeoFixRecord(request, instance);
			this.request_map.put(record.id, request);
			DLog.v("GeoCheck", "Registering FIx request with BEtterGEo for record id: " + record.id + " request id: " + request.id);
			BetterGeoLocationManager.registerRecord(record);
		}
	}
	
	public void requestSingleFix(GeoFixRequest request)
	{
		if(request != null)
		{
			GeoFixRecord record = new GeoFixRecord(request, instance);
			this.request_map.put(record.id, request);
			DLog.v("GeoCheck", "Registering FIx request with BEtterGEo for record id: " + record.id + " request id: " + request.id);
			BetterGeoLocationManager.registerSingleFixRecord(record);
		}
	}
	
	public String requestMonitor(UseType t, BetterGeoLocationManager.Params params, GeoPositionFixClientListener l, Provider p, long monitor_period)
	{
		GeoFixRequest request = new GeoFixRequest(t, l, p, params, FixRequestType.MONITOR);
		request.monitorPeriod = monitor_period;
		GeoFixRecord record = new GeoFixRecord(request, instance);		
		this.request_map.put(record.id, request);	
		// A daemon timer does not keep the JVM alive. schedule(delay, period) waits one full
		// period before the first run, so with the default period the first check comes after an
		// hour, not at once.
		Timer timer = new Timer(true);
		this.active_monitors.put(request, timer);
		// The record is not registered here; each timer tick registers it through
		// mainThreadHandler.
		timer.schedule(new MonitorTimerTask(record, mainThreadHandler), request.monitorPeriod, request.monitorPeriod);
		return record.id;
	}
	
	public String requestMonitor(UseType t, GeoPositionFixClientListener l, Provider p)
	{
		return requestMonitor(t, getDefaultParams(t), l, p, DEFAULT_MONITOR_PERIOD);
	}
	
	public void cancelMonitor(String record_id)
	{
		// Only requests that own a timer are cleaned up; an id for a single-fix request, or an
		// unknown id, leaves both maps unchanged.
		GeoFixRequest request = request_map.get(record_id);
		if(request != null)
		{
			Timer timer = active_monitors.get(request);
			if(timer != null)
			{
				// Purge drops cancelled tasks from the queue, and cancel stops the timer's thread
				// and all further runs.
				timer.purge();
				timer.cancel();
				this.active_monitors.remove(request);
				this.request_map.remove(record_id);
			}
		}
	}
	
	public static GeoDispatcher getInstance()
	{
		if(instance == null)
		{
			instance = new GeoDispatcher();
		}
		
		return instance;
	}
	
	/**
	 * CHECKIN yields the same object as RADIO because init aliases them; any other constant falls
	 * back to the live-video params.
	 */
	private static BetterGeoLocationManager.Params getDefaultParams(UseType t)
	{
		switch(t)
		{
			case RADIO:
				return DEFAULT_RADIO_PARAMS;
			case LIVE_VIDEO:
				return DEFAULT_LIVE_VIDEO_PARAMS;              
			case CHECKIN:
        		return DEFAULT_CHECKIN_PARAMS;
			case GEOFENCE_LOW:
				return DEFAULT_GEOFENCE_LOW_ACC_PARAMS;
			case GEOFENCE_MED:
				return DEFAULT_GEOFENCE_MED_ACC_PARAMS;
			case GEOFENCE_HIGH:
				return DEFAULT_GEOFENCE_HIGH_ACC_PARAMS;
			default:
				return DEFAULT_LIVE_VIDEO_PARAMS;
		}
	}
	
	@Override
	public void onAcceptiblePositionFix(Location acceptible_fix, String record_id)
	{
		// Ids that were cancelled, already delivered as single fixes, or never registered here
		// give null and are ignored.
		GeoFixRequest request = this.request_map.get(record_id);
		if(request != null)
		{
			DLog.v("GeoCheck", "Trying calling back for record id: " + record_id);
			if(request.listener != null)
			{
				request.listener.onAcceptiblePositionFix(acceptible_fix, request);
			}
			else
			{
				DLog.v("GeoCheck", "Found null listener");
			}
			
			// Single fixes are forgotten after one delivery. Monitors keep their entry so later
			// timer ticks can deliver again, unless they have no listener, in which case the
			// monitor is cancelled.
			if(request.type == FixRequestType.SINGLE_FIX)
			{
				this.request_map.remove(record_id);
			}
			else
			{
				if(request.listener == null)
				{
					DLog.v("GeoCheck", "Listener found null in Dispatcher callback, cnacelling monitor for: " + record_id);
					this.cancelMonitor(record_id);
				}
				else
				{
					DLog.v("GeoCheck", "Resetting timer for geo monitor");
				}
			}
		}
	}
	
	public enum FixRequestType
	{
		SINGLE_FIX,
		MONITOR
    }
	
	/**
	 * An inner (non-static) class, so each task holds a reference to its enclosing dispatcher.
	 */
	class MonitorTimerTask extends TimerTask 
	{
	    private GeoFixRecord record;
	    private Handler handler;
	    
	    public MonitorTimerTask(GeoFixRecord r, Handler h)
	    {
	    	this.record = r;
	    	this.handler = h;
	    }
	    
	    public void run()
	    {
	    	if(this.record != null && this.record.request != null)
	    	{
	    		// The request time is stamped on the timer thread before the post, so it marks the
	    		// tick, not the moment the main thread handles it.
	    		this.record.request.time_of_request = System.currentTimeMillis();
	    		DLog.v("Registering monitor check for: " + this.record.id);
	    		// Registration is handed to the main thread instead of running on the timer's
	    		// background thread.
	    		this.handler.post(new Runnable()
	    		{
	    			public void run()
	    			{
	    				BetterGeoLocationManager.registerRecord(MonitorTimerTask.this.record);	
	    			}
	    		});
	    		
	    	}
	    	else
	    	{
	    		// A record or request that is null stops this task from running again, but the
	    		// Timer and the map entries stay until cancelMonitor is called.
	    		cancel();
	    	}
	    }
	}
}
