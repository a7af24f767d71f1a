package com.belravel.gameday.highlights;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.belravel.common.android.location.LocationCache;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.gameday.util.YinzUniversalActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Abstract class which encapsulates the functionality associated with geo-fencing an Android activity. This class locates the user's
 * last known location using Android's location manager and then sends those values to the BelraVel server for venue check. The server
 * returns a true or false value as to whether or not that location is with the venue's boundaries and accepted
 */
@SuppressWarnings("unused")
public abstract class GeoFencedVenueActivity extends YinzUniversalActivity implements YinzLocationManager.GeoPositionFixClientListener {

	/**
	 * These are static, so every instance shares them and they outlive any one activity. They are
	 * written from the check thread.
	 */
	private static boolean IN_VENUE = false;
    private static BaseConfig.VenueStatus VENUE_STATUS = BaseConfig.VenueStatus.UNKNOWN;


	private boolean locationUnknown = true;
    private boolean geoDialogShowing = false;
    private boolean activeLocationRequest = false;
    private String requestId;

    private Handler handler = new Handler();

    protected boolean enableLBSPopups = false;
    protected boolean showSpinner = false;


	private LocationUpdateListener listener = null;

	private Toast debugToast;

	// change this variable in the overriding class to specific URL
	public static String LOC_CHECK_URL;
	private static final long GPS_FIX_TIMEOUT_MILLIS = 60000;
    private static final long NETWORK_FIX_TIMEOUT_MILLIS = 30000;

	// length of time before a newly retrieved location is considered expired
	public static int CACHE_EXPIRATION_MILLIS = 600000; //10 minutes default

    // maximum age of a location fix to be used by GeoFencing, default to 15 minutes
    public static long MAX_AGE_OF_FIX_MILLIS = 15 * 60 * 1000;

    // fix must have no worse accuracy than this
    public static float MIN_ACCURACY = 150.0f;

    // if more accurate than this, goes ahead and finishes right away (that helps speed up the normal cases where the location will first come from a coarse provider and later by GPS)
    public static float DESIRABLE_VENUE_CHECK_ACCURACY = 50.0f;



    /**
     * Request intent codes
     */
    protected final int REQUEST_CODE_SETTINGS_NETWORK = 0;//code to start network location settings
    protected final int REQUEST_CODE_SETTINGS_GPS = 1;//code for gps-only location settings
	private boolean userCancelledLBSDialog = false;
    private boolean userCancelledWifiDialog = false;

	public abstract class LocationUpdateListener {
		/**
		 * @param locationUpdated true if an update was made (i.e. cache was expired and we made a server location request), false means just did cache check
		 * @param locationAcceptible whether the location was acceptable
		 */
		public abstract void onLocationUpdated(boolean locationUpdated, boolean locationAcceptible);
	}

    /**
     * Checks the cached location; if not cached, requests a new location fix. On acceptable location, or if out of options on location attempt, tries to check from belravel node
     * @param bypassCache should cache be ignored
     */
	public void venueCheck(boolean enableLBSPopups, LocationUpdateListener listener, boolean bypassCache){
        // This overload never shows the spinner.
        venueCheck(enableLBSPopups, false, listener, bypassCache);
	}

    public void venueCheck(boolean enableLBSPopups, boolean showSpinner, LocationUpdateListener listener, boolean bypassCache){
        this.showSpinner = showSpinner;
        this.enableLBSPopups = enableLBSPopups;
        this.listener = listener;
        if(BaseConfig.VENUE_HAS_4G)
            updateLocation(bypassCache);
        else
            venueCheckForWifiOnlyVenue();
    }

	/**
	 * Unlike venueCheck, this always skips the cache read on a 4G venue.
	 */
	public void venueCheckForceUpdate(boolean enableLBSPopups, boolean showSpinner, LocationUpdateListener listener, boolean bypassCache){
		this.showSpinner = showSpinner;
		this.enableLBSPopups = enableLBSPopups;
		this.listener = listener;
		if(BaseConfig.VENUE_HAS_4G)
			forceUpdateLocation(bypassCache);
		else
			venueCheckForWifiOnlyVenue();
	}

	/**
	 * Main method for checking user venue validity. First checks the cache for a stored location, otherwise initiates a new location request
	 * @param bypassCache
	 */
	protected void updateLocation(boolean bypassCache){

		// if location newer than expiration time, use it
		if ((!LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS)) && (!bypassCache)) {

			// get the cached location from LocationCache
			Location loc = LocationCache.retrieve(this);

			// A fresh cached fix skips the server check only while the static status fields
			// already hold a known venue result.
			if (loc != null && GeoFencedVenueActivity.venueStatusKnown()) {

				Calendar locationTimestamp = Calendar.getInstance();
				locationTimestamp.setTimeInMillis(loc.getTime());
				BaseConfig.updateBestLocation(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), locationTimestamp);

				DLog.v("GeoCheck","CACHE VALID: Using Cached Location from : "+locationTimestamp.toString());

				onLocationSuccess();
				return;

			} else
				DLog.v("GeoCheck","CACHE IS EMPTY: Starting new request");
		} else {
			if(bypassCache) DLog.v("GeoCheck","CACHE BYPASSED: Starting new request");
			else DLog.v("GeoCheck","CACHE EXPIRED: Starting new request");
		}

		// cache is empty; request a new fix

		activeLocationRequest = true;

		// clear any previous cachings
		LocationCache.clear(this);

        // geoDialogShowing stops the spinner from being posted twice. It is reset only in
        // onLocationSuccess and onLocationFailure.
        if(showSpinner && !geoDialogShowing) {
            geoDialogShowing = true;
            postShowGeoFixingSpinner();
        }

		getNewLocation();
	}

	protected void forceUpdateLocation(boolean bypassCache){
		activeLocationRequest = true;

		// clear any previous cachings
		LocationCache.clear(this);

		if(showSpinner && !geoDialogShowing) {
			geoDialogShowing = true;
			postShowGeoFixingSpinner();
		}

		// there is no cached location, so start the venue checking process
		YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);

		// force_update is true, so the dispatcher keeps the network provider instead of applying
		// its preference heuristic. bypassCache plays no part in this path.
		getNewLocation(YinzLocationManager.Provider.NETWORK, params, enableLBSPopups, true, null);
	}

	/**
	 * Get an initial location
	 */
	protected void getNewLocation() {
        YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
		getNewLocation(YinzLocationManager.Provider.NETWORK, params, enableLBSPopups);
	}

	protected void getNewLocation(YinzLocationManager.Provider provider, YinzLocationManager.Params params, boolean promptUser) {
		getNewLocation(provider, params, promptUser, false);
	}

	protected void getNewLocation(YinzLocationManager.Provider provider, YinzLocationManager.Params params, boolean promptUser, boolean force_update) {
		getNewLocation(provider, params, promptUser, force_update, null);
	}

    /**
     * Request a new location fix for the given provider; registers self as listener
     * @param provider provider to request from
     * @param params fix params to use
     * @param promptUser whether to prompt user (if lbs is off)
     * @param force_update force using the given provider (i.e. it will not be downgraded by preference heuristic)
     */
	protected void getNewLocation(final YinzLocationManager.Provider provider, YinzLocationManager.Params params, boolean promptUser, boolean force_update, YinzLocationManager.GeoFixRequest request) {
		
		DLog.v("GeoCheck","GEOFENCED: Requesting new location fix for GeoFencedActivity for provider: "+provider.toString());
		
		// check lbs state vs given provider, prompting user if necessary and allowed
		if (!checkLbsSettings(provider, promptUser)) {
			// false tells the listener that no location request was actually made.
			onLocationFailure(false);
            activeLocationRequest = false;
		}
		else {// lbs settings ok, request an update
            DLog.v("GeoCheck","GEOFENCED: Dispatching new request from getNewLocation");
			// GPS fixes get 60 s and network fixes 30 s before the timeout cancels them.
			long timeout = provider == YinzLocationManager.Provider.GPS ? GPS_FIX_TIMEOUT_MILLIS : NETWORK_FIX_TIMEOUT_MILLIS;

            if (request != null) {
                requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, force_update);
            } else {
                requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.LIVE_VIDEO, params, this, provider, force_update);
            }
			// set timeout handler for the new request, replacing any earlier one
			final String timedRequestId = requestId;
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DLog.v("GeoCheck","Cancelling ["+provider.name()+"] listener after fix request timed out");
					// The timeout names the request it was posted for. Failure is reported only
					// when the dispatcher says it cancelled a pending request, so a request that
					// already finished does not report a second failure.
					boolean cancelled = YinzGeoDispatcher.getInstance().cancelSingleFixRequest(timedRequestId);
					if (cancelled) {
						onLocationFailure(true);
					}
				}
			}, timeout);
		}
	}

	/**
	 * Called when an new location fix is acceptible, according to the given request parameters; will looks
     * at existing location and possibly request a new one with different params (e.g. higher accuracy, new provider, etc)
	 * @param acceptible_fix the acceptible location
	 */
	@Override
	public void onAcceptiblePositionFix(Location acceptible_fix, YinzLocationManager.GeoFixRequest request) {
        if (acceptible_fix != null) {
            DLog.v("GeoCheck","GEOFENCED: Acceptible position returned [provider: "+acceptible_fix.getProvider()+"]");
        } else {
            DLog.v("GeoCheck","GEOFENCED: Acceptible position returned, location is null");
        }
		// check the BelraVel server for the location fix
		checkExistingLocation(request, acceptible_fix);
	}
	
	/**
	 * Check location with server
	 * @param originalRequest request that produced the fix
	 * @param acceptible_fix location to check
	 */
	private void checkExistingLocation(final YinzLocationManager.GeoFixRequest originalRequest, final Location acceptible_fix) {

		DLog.v("GeoCheck","GEOFENCED: Checking existing location at /YinzNode for GeoFencedActivity");

		String loc_check_url = ConnectionFactory.urlToHttps(LOC_CHECK_URL);

		Thread loc_check = new VenueCheckLocationThread(loc_check_url, acceptible_fix,
											new CheckLocationCallback() {
				
				
				@Override
				public void onCheckLocationComplete(int status, Node node, double lat, double lon, double accuracy, Calendar fix_time) {

                    if (node == null) {
                        DLog.v("GeoCheck","RESPONSE FROM CHECK WAS NULL");
                        onLocationFailure(true);
                    } else {
                        // if node has a belravel node attached, check it for venue status
                        if (status == 200 && node.hasChildWithName("YinzNode")) {

                            // get YinzNode with values
                            Node yinzNode = node.getChildWithName("YinzNode");
                            DLog.v("Geo","Yinz node: "+yinzNode.toNetworkString());
                            GeoFencedVenueActivity.updateNode(yinzNode);
                        } else if (status == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION) {
                            DLog.v("GeoCheck","LOCATION WAS NULL");
                        }

                        DLog.v("GeoCheck","GEOFENCED: BelraVel server returned code "+status+" status = "+venueStatus().name());

                        // if the location is acceptable venue-wise, we're done; a null location goes on to the next try
                        if (status != CheckLocationThread.RESPONSE_CODE_NULL_LOCATION && GeoFencedVenueActivity.venueStatusKnown()) {

                            BaseConfig.updateBestLocation(lat, lon, (float)accuracy, fix_time);

                            // cache location and update state
                            DLog.v("GeoCheck", "Persisting location in cache for known venue status");
                            // The cache time is when the server answered, not when the fix was
                            // taken, so expiry is counted from the venue check.
                            Date persistTime = new Date();
                            LocationCache.persist(GeoFencedVenueActivity.this, lat, lon, accuracy, persistTime);
                            onLocationSuccess();
                        } else {
                            // location is bad, but step through try heirarchy in case better location is available
                            DLog.v("GeoCheck","GEOFENCED: BelraVel server says location accuracy insufficient");

                            // With no originating request, the ladder restarts from a non-forced
                            // network fix.
                            if (originalRequest != null) {
                                // This is a retry ladder keyed on the provider and force flag of
                                // the request that gave the fix. A non-forced network fix moves to
                                // a non-forced GPS fix. A non-forced GPS fix moves to a forced
                                // network fix. A forced network fix moves to a forced GPS fix. A
                                // forced GPS fix fails. Each step either sets force_update or
                                // ends, so the ladder always stops.
                                if (originalRequest.provider == YinzLocationManager.Provider.NETWORK && !originalRequest.force_update) {// network fix was stale, first network fix before GPS
                                    DLog.v("GeoCheck","GEOFENCED: Found a stale network provider location time, trying network again");
                                    YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                                    originalRequest.params = params;
                                    originalRequest.provider = YinzLocationManager.Provider.GPS;
                                    getNewLocation(YinzLocationManager.Provider.GPS, params, enableLBSPopups, false, originalRequest);
                                } else if (originalRequest.provider == YinzLocationManager.Provider.GPS && !originalRequest.force_update) {
                                    DLog.v("GeoCheck","GEOFENCED: Found a stale network provider location time, trying network again");
                                    YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                                    originalRequest.params = params;
                                    originalRequest.provider = YinzLocationManager.Provider.NETWORK;
                                    getNewLocation(YinzLocationManager.Provider.NETWORK, params, enableLBSPopups, true, originalRequest);
                                } else if (originalRequest.provider == YinzLocationManager.Provider.NETWORK) {// fall back to GPS if failing with network after force update
                                    DLog.v("GeoCheck","GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
                                    YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                                    originalRequest.params = params;
                                    originalRequest.provider = YinzLocationManager.Provider.GPS;
                                    // No request is passed here, so the dispatcher builds a new
                                    // one. The provider and params set on originalRequest just
                                    // above do not reach this fix.
                                    getNewLocation(YinzLocationManager.Provider.GPS, params, enableLBSPopups, true);
                                } else {// have exhausted all possibilities, fail
                                    onLocationFailure(true);
                                }
                            } else {// have no location, get one
                                DLog.v("GeoCheck","GEOFENCED: getting first fix");
                                YinzLocationManager.Params params = new YinzLocationManager.Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                                getNewLocation(YinzLocationManager.Provider.NETWORK, params, enableLBSPopups, false);
                            }

                        }
                    }
				}


			});

        loc_check.start();
	}

	private void venueCheckForWifiOnlyVenue(){
		DLog.v("GeoCheck","WIFI ONLY: Checking yinz node without a location");
        // The location only has to be non-null so that the thread skips its null-location path.
        // Its coordinates and accuracy are never sent on a wifi-only venue.
        Location dummyLocation = new Location("Wi-Fi");
        dummyLocation.setLatitude(0.0);
        dummyLocation.setLongitude(0.0);
        dummyLocation.setTime(System.currentTimeMillis());
        dummyLocation.setAccuracy(100000000);
		Thread loc_check = new VenueCheckLocationThread(LOC_CHECK_URL, dummyLocation,
				new CheckLocationCallback() {


					@Override
					public void onCheckLocationComplete(int status, Node node, double lat, double lon, double accuracy, Calendar fix_time) {

						if (node == null) {
							DLog.v("GeoCheck","RESPONSE FROM WIFI ONLY CHECK WAS NULL");
							onLocationFailure(true);
						} else { // Node is not null
							// if node is not null and has a belravel node attached, check it for venue status
							if (status == 200 && node.hasChildWithName("YinzNode")) {

								// get YinzNode with values
								Node yinzNode = node.getChildWithName("YinzNode");
								GeoFencedVenueActivity.updateNode(yinzNode);
							}

							DLog.v("GeoCheck","WIFI ONLY: BelraVel server returned code "+status+" status = "+venueStatus().name());

							// if the location is acceptable venue-wise, we're done
							if (GeoFencedVenueActivity.venueStatusKnown())
								onLocationSuccess();
							else
								onLocationFailure(true);
						}
					}
				});

		loc_check.start();
	}

	private void onLocationSuccess() {
		DLog.v("GeoCheck","GEOFENCED: Location is acceptable");
		activeLocationRequest = false;
		locationUnknown = false;
        postHideGeoFixingSpinner();
        geoDialogShowing = false;
		// The listener is cleared after one call, so each venueCheck call reports its outcome at
		// most once.
		if (listener != null) {
			listener.onLocationUpdated(true, true);
			listener = null;
		}
        // This cancels any fix still pending so it cannot deliver a second result. requestId is
        // nulled so a later success or failure does not cancel it again.
        if (requestId != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
            requestId = null;
        }
	}

	private void onLocationFailure(boolean locationRequestMade) {
		DLog.v("GeoCheck","GEOFENCED: Location not acceptable, leaving in unknown state");
		activeLocationRequest = false;
		locationUnknown = true;

		LocationCache.clear(this);

        // After a failure, the best location is reset to 0,0 with accuracy 100000000 and no fix
        // time.
        BaseConfig.updateBestLocation(0, 0, 100000000, null);

        postHideGeoFixingSpinner();
        geoDialogShowing = false;
		if (listener != null) {
			listener.onLocationUpdated(locationRequestMade, false);
			listener = null;
		}
        if (requestId != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
            requestId = null;
        }
        // This runs after the listener has already been told of the failure, so the Wi-Fi prompt
        // comes after the outcome is known.
        checkWifiSettings(enableLBSPopups);
	}

	/**
	 * @return boolean whether the cached location has expired, leaving the location unknown
	 */
	public boolean locationIsUnknown() {
		// This only ever sets locationUnknown to true. It is set back to false only in
		// onLocationSuccess.
		if (LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS)) {
			locationUnknown = true;
			return true;
		}

		return false;
	}

	protected void checkWifiSettings(boolean enableLBSPopups) {
		WifiManager mainWifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        boolean wifiEnabled = mainWifi == null ? false : mainWifi.isWifiEnabled();
        DLog.v("Wifi enabled? "+wifiEnabled);
        // The Wi-Fi and LBS prompts share lbs_prompt_showing, so only one of them is shown at a
        // time. Cancelling sets a flag that suppresses this prompt for the rest of this instance's
        // life.
        if (!wifiEnabled && enableLBSPopups && !userCancelledWifiDialog && !lbs_prompt_showing) {
        	String title = "Enable Wi-Fi for Location Services";
            final String message = "Your location is required in order to determine whether you are inside the venue due to " +
                    "rights restrictions.  For best results, enable Wi-Fi on your device in addition to location services to " +
                    "obtain sufficient accuracy.  Would you like to enable Wi-Fi in your device Settings?";
            lbs_prompt_showing = true;
            Popup.actionPopup(GeoFencedVenueActivity.this, title, message, new Runnable() {
                @Override
                public void run() {
                    lbs_prompt_showing = false;
                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    try {
                        startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS_NETWORK);
                    } catch (ActivityNotFoundException e) {
                        DLog.e("Error trying to show settings", e);
                    }
                }
            }, "Settings", new Runnable() {
                @Override
                public void run() {
                    lbs_prompt_showing = false;
                    userCancelledWifiDialog = true;
                }
            }, "Cancel");
        }

	}
	
	/**
	 * Check whether the lbs state for the given provider (if enabled); if required, prompts user to take action
	 * @param provider provider to enable
	 * @param promptUser if required, prompt the user or not
	 * @return whether location state is now suitable
	 */
	protected boolean checkLbsSettings(final YinzLocationManager.Provider provider, boolean promptUser) {
		boolean allowed = true;
		
    	// check whether the requested provider is enabled
    	boolean network_enabled = YinzLocationManager.networkEnabled();
    	boolean gps_enabled = YinzLocationManager.gpsEnabled();
    	DLog.v("Network enabled: "+network_enabled+", gps? "+gps_enabled);
    	// Only the requested provider counts. If GPS is on but network is off, a network request
    	// is still refused.
    	if (!((provider == YinzLocationManager.Provider.NETWORK && network_enabled) || 
    		(provider == YinzLocationManager.Provider.GPS && gps_enabled))) {

	        if (promptUser && !userCancelledLBSDialog && !lbs_prompt_showing) {
		    	String title = "Enable Location Services";
		        final String message = "Your location is required in order to determine whether you are inside the venue due to " +
		        		"rights restrictions.  For best results, please enable Wi-Fi and GPS in addition to network-only location based services.  " +
		        		"You may also need to toggle the location settings on and off.  Would you like to go to LBS Settings now?";
		        
		        lbs_prompt_showing = true;
		        Popup.actionPopup(GeoFencedVenueActivity.this, title, message, new Runnable() {
		            @Override
		            public void run() {	
		            	lbs_prompt_showing = false;
		                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		                try {
		                    if (provider == YinzLocationManager.Provider.NETWORK) {
		                        startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS_NETWORK);
		                    } else {
		                        startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS_GPS);
		                    }
		                } catch (ActivityNotFoundException e) {
		                	DLog.e("Error trying to show settings", e);
		                }
		            }
		        }, "Settings", new Runnable() {
		            @Override
		            public void run() {
		            	lbs_prompt_showing = false;
		            	userCancelledLBSDialog = true;
		            }
		        }, "Cancel");
	        }
	        // The result is false even when the prompt is shown. Returning from Settings does not
	        // restart the request, because onActivityResult only clears the prompt flag.
	        allowed = false;
		}	
		return allowed;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		DLog.v("GeoCheck","onActivityResult returned with code: "+requestCode);
		// The flag is cleared for every request code, including codes this class did not start.
		lbs_prompt_showing = false;
	}


	public abstract static class CheckLocationCallback {
        public abstract void onCheckLocationComplete(int status, Node node, double lat, double lon, double accuracy, Calendar fix_time);
    }

    public static class VenueCheckLocationThread extends CheckLocationThread {

		public VenueCheckLocationThread(String urlString, Location loc, CheckLocationCallback callback) {
			super(urlString, loc, callback);
		}

		@Override
		public void run() {
			if (location == null) {
				DLog.v("Geo","FOund null location in check thread");
				// An empty Node is passed rather than null, so callers skip their null-response
				// branch and fall through to the venue status check. The accuracy is set to
				// Integer.MAX_VALUE.
				this.callback.onCheckLocationComplete(RESPONSE_CODE_NULL_LOCATION, new Node(), 0.0, 0.0, Integer.MAX_VALUE, Calendar.getInstance());
			} else {
				
				HashMap<String, String> params = new HashMap<>(3);
                // This is the same flag that chose the wifi-only path in venueCheck, so the
                // placeholder location from venueCheckForWifiOnlyVenue never contributes a, b or
                // error. That request goes out with an empty parameter map.
                if(BaseConfig.VENUE_HAS_4G) {
                    // a and b parameters
                    double a, b;
                    // The server receives lat−lon and lat+lon rather than raw coordinates. For
                    // example, lat 40.44 and lon −80.01 give a = 120.45 and b = −39.57.
                    a = location.getLatitude() - location.getLongitude();
                    b = location.getLatitude() + location.getLongitude();

                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                    symbols.setDecimalSeparator('.');
                    // "#.#####" keeps at most five decimals and drops trailing zeros, so
                    // 120.450000 is sent as "120.45".
                    DecimalFormat doubleFormatter = new DecimalFormat("#.#####", symbols);
                    String aString = doubleFormatter.format(a);
                    String bString = doubleFormatter.format(b);

                    // "#" rounds the accuracy to whole metres using DecimalFormat's default
                    // half-even rounding, so 12.5 is sent as "12" and 13.5 as "14".
                    doubleFormatter = new DecimalFormat("#", symbols);
                    String error = doubleFormatter.format(location.getAccuracy());

                    DLog.v("GeoCheck", "Checking a/b/error: a=" + aString + " b=" + bString + " error=" + error);

                    params.put("a", aString);
                    params.put("b", bString);
                    params.put("error", error);
                } else {
                    // no location params on wifi-only check
                    DLog.v("GeoCheck","Skipping loc params on a wifi-only venue check");
                }

				// The parameters go out as a GET query. On a wifi-only venue the map is empty.
				Connection conn = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, params, true, true, false);

				Calendar fixTime = Calendar.getInstance();
				fixTime.setTimeInMillis(location.getTime());
				DLog.v("GeoCheck","Check connection data valid: "+conn.dataValid);

                Node node = null;
                // When the data is invalid the node stays null, and callers treat that as no
                // response.
                if (conn.dataValid) {
                    node = NodeFactory.nodeFromBytes(conn.data);
                }
                if (node != null) {
                    DLog.v("GeoCheck", "Check connection responnse network string: " + node.toNetworkString());
                }
				this.callback.onCheckLocationComplete(conn.code,
                        node,
						location.getLatitude(),
                        location.getLongitude(),
						location.getAccuracy(),
                        fixTime);
			}
		}

	}

    /**
     * Both attributes are read from the same YinzNode, so the boolean flag and the status enum may
     * disagree.
     */
    public static void updateNode(Node yinzNode) {
        setInVenue(yinzNode.getBooleanAttributeWithName("InVenue"));
        setVenueStatus(yinzNode.getAttributeWithName("VenueStatus"));
    }


	public static boolean userIsInVenue() {
		// This is true if either the InVenue attribute or the VenueStatus attribute says the user
		// is in the venue.
		return inVenue() || inVenueStatus();
	}

	public static boolean inVenue() {
		return IN_VENUE;
	}

    public static BaseConfig.VenueStatus venueStatus() {
        return VENUE_STATUS;
    }

	public static boolean inVenueStatus() {
		return VENUE_STATUS == BaseConfig.VenueStatus.IN_VENUE;
	}

    public static boolean venueStatusKnown() {
        return (venueStatus() == BaseConfig.VenueStatus.IN_VENUE ||
                venueStatus() == BaseConfig.VenueStatus.OUT_OF_VENUE
        );
    }

	public static void setInVenue(boolean venueStatusActuallyPresent) {
        // The common library's class of the same simple name is updated first, so both copies of
        // the in-venue flag agree.
        com.belravel.common.android.location.GeoFencedVenueActivity.setInVenue(venueStatusActuallyPresent);
		IN_VENUE = venueStatusActuallyPresent;
    }

    public static void setVenueStatus(String venueStatus) {
        DLog.v("Geo","Venue status string: "+venueStatus);
        try {
            VENUE_STATUS = BaseConfig.VenueStatus.fromString(venueStatus);
        } catch (IllegalArgumentException e) {
            VENUE_STATUS = BaseConfig.VenueStatus.UNKNOWN;
        }
        DLog.v("Loading", "Venue status set to: " + VENUE_STATUS.name());
    }

	public GeoFencedVenueActivity() {}
}
