package com.belravel.common.android.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.belravel.common.android.location.YinzLocationManager.GeoFixRecord;
import com.belravel.common.android.location.YinzLocationManager.GeoFixRequest;
import com.belravel.common.android.location.YinzLocationManager.GeoPositionFixClientListener;
import com.belravel.common.android.location.YinzLocationManager.Params;
import com.belravel.common.android.location.YinzLocationManager.Provider;
import com.belravel.common.android.util.DLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class YinzGeoDispatcher implements
		YinzLocationManager.GeoPositionFixDispatchListener {

	// static singleton instance.
	private static YinzGeoDispatcher instance = getInstance();
	private static Handler mainThreadHandler;

	public static enum UseType {
		RADIO, LIVE_VIDEO, MARKET_CHECK, @Deprecated
		CHECKIN, GEOFENCE_LOW, GEOFENCE_MED, GEOFENCE_HIGH
	}

	public static enum FixRequestType {
		SINGLE_FIX, MONITOR
	}

	/*
	 * private class members
	 */

	// maps record ids to request objects.
	// likely useful for cancellation of geo requests if the request has not
	// completed.
	private Map<String, GeoFixRequest> request_map;
	// active monitors. monitors are requests that will run indefinitely, or
	// until the monitor is explicitly cancelled
	private Map<GeoFixRequest, Timer> active_monitors;
	// maps request ids to the associated records
	private Map<String, GeoFixRecord> record_map;

	protected YinzGeoDispatcher() {
		request_map = new HashMap<String, GeoFixRequest>();
		active_monitors = new HashMap<YinzLocationManager.GeoFixRequest, Timer>();
		record_map = new HashMap<String, YinzLocationManager.GeoFixRecord>();
	}

	public static void init(Context context) {
	    mainThreadHandler = new Handler(context.getMainLooper());
	}
	
	/**
	 * Use this method to request a location fix. This is the simplest way to
	 * initiate a single location request. It can be used without immediately
	 * storing the GeoRequest object.
	 * 
	 * @param use_type
	 *            - what is the expected use of the data.
	 * @param request_params
	 *            - fix request parameters.
	 * @param listener
	 *            - caller's dispatch listener.
	 * @param request_provider
	 *            - requests a single aquisition using this provider.
	 * @param force_update
	 *            - should this acquisition refresh the cache?
	 * @return - the user id (request id) associated with this location request.
	 */

	// TODO fix params here to take in only the necessary components.
	public String requestSingleFix(UseType use_type, Params request_params,
			GeoPositionFixClientListener listener, Provider request_provider,
			boolean force_update) {

		// The record is bound to the singleton, not to this, so manager callbacks always arrive at
		// the static instance's maps.
		GeoFixRequest geo_request = new GeoFixRequest(use_type, listener,
				request_provider, request_params, FixRequestType.SINGLE_FIX);

		// create the record for internal use
		GeoFixRecord record = new GeoFixRecord(geo_request, instance);

		// put our request and record in the map.
		putRequest(record.id, geo_request);
		// Both entries must exist before a fix is started. Otherwise a callback could arrive with
		// no request to route to.
		putRecord(geo_request.id, record);

		// assign the current force_update status.
		geo_request.force_update = force_update;

		// A forced update completes asynchronously through onAcceptiblePositionFix. Otherwise the
		// listener is called synchronously, before this method returns.
		if (force_update) {
			YinzLocationManager.updateSingleFix(record);

		} else {
			// we want a location which does not cause a cache update.
			Location last_fix = null;
			last_fix = YinzLocationManager
					.getLastKnownLocationForProvider(record);
			geo_request.listener.onAcceptiblePositionFix(last_fix, geo_request);

		}

		// return the request id.
		return geo_request.id;
	}

	/**
	 * This version will take in an existing request and let the caller
	 * determine the actual provider used.
	 * 
	 * @param request
	 *            - the actual request
	 * @param force_update
	 *            - should this request update the cache?
	 * @return - unique id associated with this request.
	 */
	public String requestSingleFix(GeoFixRequest request, boolean force_update) {
		// perform the request with the associated provider.
		GeoFixRecord record = getRecord(request.id);
		request.force_update = force_update;
		if (force_update) {
			YinzLocationManager.updateSingleFix(record);
		} else {
			// we want a location which does not cause a cache update.
			Location last_fix = null;
			last_fix = YinzLocationManager
					.getLastKnownLocationForProvider(record);
			request.listener.onAcceptiblePositionFix(last_fix, request);
		}

		// return the request id.
		return request.id;
	}

	/**
	 * method stores the record in the local hashtable mapping the request id to
	 * the record object.
	 * 
	 * @param user_id
	 *            - user id associated with this record.
	 * @param record
	 *            - the actual record.
	 */
	private void putRecord(String user_id, GeoFixRecord record) {
		synchronized (record_map) {
			record_map.put(user_id, record);
		}
	}

	private GeoFixRecord getRecord(String user_id) {
		synchronized (record_map) {
			return record_map.get(user_id);
		}
	}

	private void removeRecord(String user_id) {
		synchronized (record_map) {

			record_map.remove(user_id);
		}

	}

	/**
	 * saves the request to the local data structure.
	 * 
	 * @param record_id
	 *            - record id associated with the request.
	 * @param request
	 *            - the actual request.
	 */
	private void putRequest(String record_id, GeoFixRequest request) {
		synchronized (request_map) {
			request_map.put(record_id, request);
		}
	}

	private GeoFixRequest getRequest(String record_id) {
		synchronized (request_map) {
			return request_map.get(record_id);
		}
	}

	private void removeRequest(String record_id) {
		synchronized (request_map) {
			request_map.remove(record_id);
		}
	}

	/**
	 * cancels the fix request with the passed id. This method has null
	 * validation. if there exists no fix request with the supplied id the
	 * method has no effect.
	 * 
	 * @param user_id
	 * @return true if a request was actually cancelled and thus, there is no
	 *         associated subsequent callback with the request.
	 */
	public boolean cancelSingleFixRequest(String user_id) {
		boolean cancelled = false;
		GeoFixRecord record = getRecord(user_id);
		if (record != null) {
			String record_id = record.id;
			DLog.v("Cancelling and removing record " + record_id
					+ " for request id: " + user_id);
			removeRecord(user_id);
			removeRequest(record_id);
			cancelled = YinzLocationManager.cancelSingleFixRequest(record_id);
		}
		return cancelled;
	}

	/**
	 * cancels the fix request associated with the record. This has null
	 * validation.
	 * 
	 * @param record_id
	 * @return - true if and only if the request was successfully cancelled. (
	 *         no subsequent call back)
	 */

	private boolean cancelSingleFixRecord(String record_id) {
		boolean cancelled = false;
		GeoFixRequest request = getRequest(record_id);
		if (request != null) {
			String user_id = request.id;

			// remove record and request from this instances map.
			removeRecord(user_id);
			removeRequest(record_id);
			cancelled = YinzLocationManager.cancelSingleFixRequest(record_id);
		}
		return cancelled;
	}

	/**
	 * cancels the location fix monitor.
	 * 
	 * @param record_id
	 *            - record id associated with the monitor.
	 */
	public void cancelMonitor(String record_id) {

		GeoFixRequest monitor_request = request_map.get(record_id);
		if (monitor_request != null) {
			Timer t = active_monitors.get(monitor_request);
			if (t != null) {
				t.purge();
				t.cancel();
				active_monitors.remove(monitor_request);
			}

		}
	}

	/**
	 * lazy instantiation of the instance.
	 * 
	 * @return static instance.
	 */
	public static YinzGeoDispatcher getInstance() {
		if (instance == null) {
			instance = new YinzGeoDispatcher();
		}
		return instance;
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	public static Params getDefaultParams(YinzGeoDispatcher.UseType use_type) {
		// No case is handled, so every use type gets the same Params.
		switch (use_type) {
		}

		return new Params(900000, 500);

	}


	/**
	 * receive data and dispatch it back to the originating class. if for some
	 * reason a class is no longer expecting a callback for this request it will
	 * be cancelled internally.
	 */
	@Override
	public void onAcceptiblePositionFix(final Location acceptible_fix,
			final GeoFixRecord record) {

		// Routing goes from record id to request. The listener receives the request object, never
		// the internal record.
		final String record_id = record.id;
		final GeoFixRequest request = getRequest(record_id);
		if (request == null) {
			// there is a request going on for whatever reason for this record.
			// we have no interested listener, so cancel it.
			cancelSingleFixRecord(record_id);
		} else {
		    DLog.v("GeoCheck", "Dispatcher: Calling back for record id: " + record_id);
			if (request.listener != null) {
	                    request.listener.onAcceptiblePositionFix(acceptible_fix, request);
			} else {
			    // A request without a listener gets no delivery. The fix is only logged and
			    // dropped.
			    DLog.v("GeoCheck", "Found null listener");
			}
		}
	}

}
