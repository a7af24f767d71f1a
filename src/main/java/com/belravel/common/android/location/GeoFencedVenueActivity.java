package com.belravel.common.android.location;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.location.YinzLocationManager.GeoFixRequest;
import com.belravel.common.android.location.YinzLocationManager.GeoPositionFixClientListener;
import com.belravel.common.android.location.YinzLocationManager.Params;
import com.belravel.common.android.location.YinzLocationManager.Provider;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.BaseConfig.VenueStatus;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * This represents an Activity that depends on the user's location to enable some content.  This may be a geofenced location
 * or an actual venue.
 * 
 * The activity extending this may provide some custom functions, however the base functionality for determining location is encapsulated in this base class
 *
 */
abstract public class GeoFencedVenueActivity extends LoadingActivity implements
        GeoPositionFixClientListener {
    /**
     * Must be set before any venue check. Both check paths build their request from it.
     */
    public static String LOC_CHECK_URL = null;

    /**
     * These statics are process-wide, shared by every activity subclass, and outlive any one
     * activity.
     */
    private static boolean IN_VENUE = false;
    private static BaseConfig.VenueStatus VENUE_STATUS = VenueStatus.UNKNOWN;

    /*
     * How long (ms) the location is valid for
     * If the cached location is older than this, the app must get a new location
     */
    public static int CACHE_EXPIRATION_MILLIS = 10 * 60 * 1000;

    /**
     * All locally cached fixes within this number of milliseconds are eligible for use
     */
    public static long MAX_AGE_OF_FIX_MILLIS = 15 * 60 * 1000;

    /**
     * All accuracies on fixes better than this value are eligible for use
     */
    public static float MIN_ACCURACY = 150.0f;      // 150 meters

    /**
     * The accuracy below which we consider a fix to be truly acceptable
     */
    public static float DESIRABLE_VENUE_CHECK_ACCURACY = 50.0f;

    /**
     * Indicates there is no high-accurancy location, or there was some error determining the location
     */
    private boolean locationUnknown = true;

    private Toast debugToast;

    /**
     * Indicator for whether or not the geolocation dialog is showing
     */
    private boolean geoDialogShowing = false;

    /**
     * Indicator for whether or not we're actively trying to aquire the user's location
     */
    private boolean activeLocationRequest = false;

    /**
     * The Handler binds to the looper of the thread constructing the activity, normally the main
     * thread, where the timeout runnables then run.
     */
    private Handler handler = new Handler();

    protected boolean enableLBSPopups = false;
    protected boolean showSpinner = false;

    private String requestId;

    private static final long GPS_FIX_TIMEOUT_MILLIS = 60 * 1000;       // if we don't get any fix in 60 seconds, fail
    private static final long NETWORK_FIX_TIMEOUT_MILLIS = 30 * 1000;   // if we don't get any fix in 30 seconds, fail

    private LocationUpdateListener listener = null;

    /**
     * These request codes only tell the settings screens apart; onActivityResult() does not read
     * them.
     */
    protected final int REQUEST_CODE_SETTINGS_NETWORK = 0;
    protected final int REQUEST_CODE_SETTINGS_GPS = 1;
    private boolean userCancelledLBSDialog = false;
    private boolean userCancelledWifiDialog = false;

    /**
     * Determine whether the user is in the venue, checking without a location on Wi-Fi only venues
     */
    public void venueCheck(boolean enableLBSPopups,
                           LocationUpdateListener listener,
                           boolean bypass_cache) {
        // showSpinner defaults to false on this overload.
        venueCheck(enableLBSPopups, false, listener, bypass_cache);
    }

    /**
     * Determine whether the user is in the venue, checking without a location on Wi-Fi only venues
     */
    public void venueCheck(boolean enableLBSPopups,
                           boolean showSpinner,
                           LocationUpdateListener listener,
                           boolean bypass_cache) {
        this.showSpinner = showSpinner;
        this.enableLBSPopups = enableLBSPopups;
        this.listener = listener;

        // Venues without 4G are checked by network alone, and bypass_cache is ignored on that
        // path.
        if (!BaseConfig.VENUE_HAS_4G) {
            venueCheckForWifiOnlyVenue();
        } else {
            updateLocation(bypass_cache);
        }
    }

    /**
     * Determine whether the user is in the venue, always requesting a new fix unless the venue is Wi-Fi only
     */
    public void venueCheckForceUpdate(boolean enableLBSPopups,
                                      boolean showSpinner,
                                      LocationUpdateListener listener,
                                      boolean bypass_cache) {
        this.showSpinner = showSpinner;
        this.enableLBSPopups = enableLBSPopups;
        this.listener = listener;

        if (!BaseConfig.VENUE_HAS_4G) {
            venueCheckForWifiOnlyVenue();
        } else {
            // Skips the cache and asks the network provider with force_update set.
            forceUpdateLocation(bypass_cache);
        }
    }

    /**
     * Check location via cache if available, and if not make new request
     */
    protected void updateLocation(boolean bypass_cache) {
        // bypass_cache forces a fresh request even while the cache is still inside its expiration
        // window.
        if (LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS) || bypass_cache) {
            // cache expired or non-existent
            if (bypass_cache) {
                DLog.v("GeoCheck", "CACHE BYPASSED: Starting new request");
            } else {
                DLog.v("GeoCheck", "CACHE EXPIRED: Starting new request");
            }
        } else {
            // Location is not expired, just fetch it from the cache
            // Handle the edge case of fetching a null location from the cache
            Location loc = LocationCache.retrieve(this);
            // A cache can be unexpired yet hold no location. In that case this falls through to a
            // fresh request.
            if (loc != null && venueStatusKnown()) {
                Calendar fix_time = Calendar.getInstance();
                fix_time.setTimeInMillis(loc.getTime());
                BaseConfig.updateBestLocation(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy(), fix_time);
                DLog.v("GeoCheck", "CACHE VALID: Using Cached Location from : "+fix_time.toString());
                onLocationSuccess();
                return;
            } else {
                DLog.v("GeoCheck", "CACHE IS EMPTY: Starting new request");
            }
        }

        activeLocationRequest = true;

        // purge any stale locations, since we have to take a fresh one
        LocationCache.clear(this);

        // geoDialogShowing keeps repeated calls from posting a second spinner.
        if (showSpinner && !geoDialogShowing) {
            geoDialogShowing = true;
            postShowGeoFixingSpinner();
        }

        getNewLocation();
    }

    /**
     * Always make a new forced request, without using the cache
     */
    protected void forceUpdateLocation(boolean bypass_cache) {
        activeLocationRequest = true;

        // purge any stale locations, since we have to take a fresh one
        LocationCache.clear(this);

        if (showSpinner && !geoDialogShowing) {
            geoDialogShowing = true;
            postShowGeoFixingSpinner();
        }

        Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);

        getNewLocation(Provider.NETWORK, params, enableLBSPopups, true);
    }

    protected void getNewLocation() {
        Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);

        getNewLocation(Provider.NETWORK, params, enableLBSPopups);
    }

    protected void getNewLocation(Provider provider, Params params, boolean prompt_user) {
        getNewLocation(provider, params, prompt_user, false);
    }

    protected void getNewLocation(Provider provider, Params params, boolean prompt_user, boolean force_update) {
        getNewLocation(provider, params, prompt_user, force_update, null);
    }

    protected void getNewLocation(
            final Provider provider,
            Params params,
            boolean prompt_user,
            boolean force_update,
            GeoFixRequest request) {

        DLog.v("GeoCheck", "GEOFENCED: Requesting new location fix for GeoFencedActivity for provider: "+provider.toString());
        if (!checkLbsSettings(provider, prompt_user)) {
            // If we haven't made a location request, and we can't access the right
            // provider, then persist in the unknown state and fail
            onLocationFailure(false);
            activeLocationRequest = false;

        } else {
            DLog.v("GeoCheck", "GEOFENCED: Dispatching new request from getNewLocation");
            // GPS gets 60 s and every other provider gets 30 s before the posted timeout cancels
            // the request.
            long timeout = (provider == Provider.GPS) ? GPS_FIX_TIMEOUT_MILLIS : NETWORK_FIX_TIMEOUT_MILLIS;

            // dispatch a new request to the YinzGeoDispatcher for one-shot use
            if (request != null) {
                requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, force_update);
            } else {
                requestId = YinzGeoDispatcher.getInstance().requestSingleFix(
                        YinzGeoDispatcher.UseType.LIVE_VIDEO,
                        params,
                        this,
                        provider,
                        force_update);
            }

            final String timeoutRequestId = requestId;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable(){
                public void run() {
                    DLog.v("GeoCheck", "Cancelling ["+provider.name()+"] listener after fix request timed out");

                    // our timeout expired, so fail
                    boolean cancelled = YinzGeoDispatcher.getInstance().cancelSingleFixRequest(timeoutRequestId);
                    if (cancelled) {
                        onLocationFailure(true);
                    }
                }
            }, timeout);
        }
    }

    /**
     * A null fix is forwarded as is; the check thread turns it into the synthetic null-location
     * response.
     */
    public void onAcceptiblePositionFix(final Location acceptible_fix, final GeoFixRequest request) {
        if (acceptible_fix != null) {
            DLog.v("GeoCheck","GEOFENCED: Acceptible position returned [provider: "+acceptible_fix.getProvider()+"]");
        }
        else {
            DLog.v("GeoCheck","GEOFENCED: Acceptible position returned, location is null");
        }

        // once we've got an acceptible position, we can pass it on for validation with
        // the network call to /YinzNode
        checkExistingLocation(request, acceptible_fix);
    }

    private void checkExistingLocation(final GeoFixRequest originalRequest, Location acceptible_fix) {
        DLog.v("GeoCheck","GEOFENCED: Checking existing location at /YinzNode for GeoFencedActivity");
        // The geo check goes over HTTPS. The Wi-Fi-only check below uses LOC_CHECK_URL as given.
        String loc_check_url = ConnectionFactory.urlToHttps(LOC_CHECK_URL);
        new VenueCheckLocationThread(loc_check_url, acceptible_fix, new CheckLocationCallback() {
            @Override
            public void onCheckLocationComplete(int responseCode, Node response, final double lat, final double lon, final double acc, final Calendar fix_time) {

                if (response == null) {
                    DLog.v("GeoCheck", "RESPONSE FROM CHECK WAS NULL");
                    onLocationFailure(true);
                } else {
                    // Venue state changes only on HTTP 200 with a YinzNode child. Otherwise the
                    // static status from an earlier check stays in place, but only a status set by
                    // this response is accepted below.
                    boolean statusUpdated = false;
                    if (responseCode == 200 && response.hasChildWithName("YinzNode")) {
                        Node n = response.getChildWithName("YinzNode");
                        DLog.v("Geo", "Yinz node: " + n.toNetworkString());
                        updateNode(n);
                        statusUpdated = true;

                    } else if (responseCode == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION) {
                        DLog.v("GeoCheck", "LOCATION WAS NULL");
                    }

                    DLog.v("GeoCheck", "GEOFENCED: BelraVel server returned code " + responseCode + " status = " + venueStatus().name());

                    // The server's answer, not the fix accuracy, decides acceptance. Any status
                    // other than IN_VENUE or OUT_OF_VENUE sends the flow into the retry chain.
                    if (statusUpdated && venueStatusKnown()) {
                        // Location is accurate
                        BaseConfig.updateBestLocation(lat, lon, (float)acc, fix_time);
                        DLog.v("GeoCheck","Persisting location in cache for known venue status");

                        // Set a new timestamp for the cached location with the current time
                        Date d = new Date();
                        // The cache is stamped with the current time, not the fix time. The
                        // CACHE_EXPIRATION_MILLIS window therefore counts from server
                        // confirmation, while the best location keeps the real fix_time.
                        LocationCache.persist(
                                GeoFencedVenueActivity.this, lat, lon, acc, d);

                        onLocationSuccess();

                    } else {
                        // Location is inaccurate
                        DLog.v("GeoCheck","GEOFENCED: BelraVel server says location accuracy insufficient");

                        // alternate between our two providers before finally failing
                        if (originalRequest != null) {
                            // Retry chain, keyed on the provider and force flag of the request
                            // that produced the rejected fix. NETWORK becomes GPS, then NETWORK
                            // forced, then GPS forced, then failure. The first two steps reuse and
                            // mutate originalRequest so the next callback sees the updated
                            // provider.
                            if (originalRequest.provider == Provider.NETWORK
                                    && !originalRequest.force_update) {
                                // our provider was network and the location is stale
                                // so download another and check with GPS
                                DLog.v("GeoCheck","GEOFENCED: Found a stale network provider location time, trying network again");
                                Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);

                                originalRequest.params = params;
                                originalRequest.provider = Provider.GPS;
                                getNewLocation(Provider.GPS, params, enableLBSPopups, false, originalRequest);

                            } else if (originalRequest.provider == Provider.GPS
                                    && !originalRequest.force_update) {
                                // our provider was GPS and the location is stale
                                // so download another and check with network
                                DLog.v("GeoCheck","GEOFENCED: Found a stale network provider location time, trying network again");
                                Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);

                                originalRequest.params = params;
                                originalRequest.provider = Provider.NETWORK;
                                getNewLocation(Provider.NETWORK, params, enableLBSPopups, true, originalRequest);

                            } else if (originalRequest.provider == Provider.NETWORK) {
                                DLog.v("GeoCheck","GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
                                // our last provider was network, so try GPS as a last ditch effort
                                Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);

                                originalRequest.params = params;
                                originalRequest.provider = Provider.GPS;
                                // This step dispatches without passing originalRequest, unlike the
                                // two steps above.
                                getNewLocation(Provider.GPS, params, enableLBSPopups, true);

                            } else {
                                // we've exhausted both providers, so finally fail
                                onLocationFailure(true);
                            }
                        } else {
                            DLog.v("GeoCheck","GEOFENCED: getting first fix");
                            // get our first fix with the network provider
                            Params params = new Params(MAX_AGE_OF_FIX_MILLIS, MIN_ACCURACY, DESIRABLE_VENUE_CHECK_ACCURACY);
                            getNewLocation(Provider.NETWORK, params, enableLBSPopups);
                        }
                    }
                }
            }
        }).start();
    }

    private void venueCheckForWifiOnlyVenue() {
        DLog.v("GeoCheck","WIFI ONLY: Checking yinz node without a location");
        // Wi-Fi-only venues skip location services entirely. This placeholder carries the current
        // time and a 100,000 km accuracy only to satisfy the check thread.
        Location dummyLocation = new Location("Wi-Fi");
        dummyLocation.setLatitude(0.0f);
        dummyLocation.setLongitude(0.0f);
        dummyLocation.setTime(System.currentTimeMillis());
        dummyLocation.setAccuracy(100000000.0f);

        new VenueCheckLocationThread(LOC_CHECK_URL, dummyLocation, new CheckLocationCallback()
        {
            @Override
            public void onCheckLocationComplete(int responseCode, Node response, double lat, double lon, double acc, Calendar fix_time) {
                if (response == null) {
                    DLog.v("GeoCheck", "RESPONSE FROM WIFI ONLY CHECK WAS NULL");
                    // In the Wi-Fi-only check, a null response or an unknown status is reported as
                    // a failure with no retries.
                    onLocationFailure(true);
                } else {
                    if (responseCode == 200 && response.hasChildWithName("YinzNode")) {
                        Node n = response.getChildWithName("YinzNode");
                        updateNode(n);
                    }

                    DLog.v("GeoCheck", "WIFI ONLY: BelraVel server returned code "+responseCode+" status = "+venueStatus().name());

                    if (responseCode == 200 && response.hasChildWithName("YinzNode") && venueStatusKnown()) {
                        onLocationSuccess();
                    } else {
                        onLocationFailure(true);
                    }
                }
            }
        }).start();
    }

    /**
     * Handles the case where location was found
     */
    private synchronized void onLocationSuccess() {
        DLog.v("GeoCheck", "GEOFENCED: Location is acceptable");

        activeLocationRequest = false;
        locationUnknown = false;

        postHideGeoFixingSpinner();
        geoDialogShowing = false;

        // The listener is notified once and then dropped, so a later timeout, retry or second
        // result cannot call it again.
        if (listener != null) {
            listener.onLocationUpdated(true, true);
            listener = null;
        }

        // This cancels the outstanding one-shot request and clears the id, so the posted timeout
        // finds nothing of this request left to cancel.
        if (requestId != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
            requestId = null;
        }
    }

    /**
     * Handles the case where location was not found
     */
    private synchronized void onLocationFailure(boolean location_request_made) {
        DLog.v("GeoCheck", "GEOFENCED: Location not acceptable, leaving in unknown state");

        activeLocationRequest = false;
        locationUnknown = true;
        // The cache is cleared on failure, so the next updateLocation() starts a new request.
        LocationCache.clear(this);

        // The best location is reset to the same 0,0 and 100,000,000 m placeholder with no fix
        // time. This marks it as unusable for code reading BaseConfig.
        BaseConfig.updateBestLocation(0.0, 0.0, 100000000.0f, null);

        postHideGeoFixingSpinner();
        geoDialogShowing = false;

        if (listener != null) {
            listener.onLocationUpdated(location_request_made, false);
            listener = null;
        }

        if (requestId != null) {
            YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
            requestId = null;
        }

        // The Wi-Fi prompt is offered only after a failure, since Wi-Fi improves network-provider
        // accuracy.
        checkWifiSettings(enableLBSPopups);
    }

    /**
     * Check our location cache to determine whether the location is known
     */
    public boolean locationIsUnknown() {
        // The answer depends only on cache age. This method can set locationUnknown to true but
        // never clears it; only onLocationSuccess() does.
        boolean result = true;
        // first check that the cached location isn't expired
        if (LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS)) {
            locationUnknown = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Get the location again without using cached values
     */
    public void updateWithoutCache(boolean show_dialog) {
        refresh(show_dialog, false);
    }

    protected void checkWifiSettings(boolean enableLBSPopups) {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        boolean wifi_enabled = true;
        if (wifiManager == null) {
            wifi_enabled = false;
        } else {
            wifi_enabled = wifiManager.isWifiEnabled();
        }

        DLog.v("Wifi enabled? "+wifi_enabled);

        // The prompt is shown only when Wi-Fi is off, popups are enabled, the user has not
        // cancelled it in this instance, and no other prompt is open. The cancelled flags are
        // never reset here.
        if (!wifi_enabled && enableLBSPopups && !userCancelledWifiDialog && !lbs_prompt_showing) {
            final String title = "Enable Wi-Fi for Location Services";
            final String message = "Your location is required in order to determine whether you are inside the venue due to rights restrictions."
                    + "  For best results, enable Wi-Fi on your device in addition to location services to obtain sufficient accuracy."
                    + "  Would you like to enable Wi-Fi in your device Settings?";

            lbs_prompt_showing = true;
            Popup.actionPopup(this, title, message, new Runnable() {
                public void run() {
                    lbs_prompt_showing = false;
                    Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    try {
                        startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS_NETWORK);
                    } catch (final ActivityNotFoundException activity_exception) {
                        // Settings not found?
                        DLog.e("Error trying to show settings", activity_exception);
                    }
                }}, "Settings", new Runnable() {
                    public void run() {
                        lbs_prompt_showing = false;
                        userCancelledWifiDialog = true;
                    } }, "Cancel");
        }
    }

    /**
     * This method checks the provider status and user permissions to determine the status of their ability
     * to dispatch location fix requests using the provider
     */
    @Override
    protected boolean checkLbsSettings(final Provider provider, boolean prompt_user) {
        boolean result = true;
        boolean network_enabled = YinzLocationManager.networkEnabled();
        boolean gps_enabled = YinzLocationManager.gpsEnabled();

        DLog.v("Network enabled: "+network_enabled+", gps? "+gps_enabled);

        // This passes only if the provider that was asked for is itself enabled. An enabled GPS
        // does not rescue a NETWORK request. Any provider other than NETWORK or GPS always fails
        // here.
        if ((provider != Provider.NETWORK || !network_enabled)
                && (provider != Provider.GPS || !gps_enabled)) {
            // requested provider is not available, offer the location settings
            if (prompt_user && !userCancelledLBSDialog && !lbs_prompt_showing) {
                final String title = "Enable Location Services";
                final String message = "Your location is required in order to determine whether you are inside the venue due to rights restrictions."
                        + "  For best results, please enable Wi-Fi and GPS in addition to network-only location based services.  You may also need"
                        + " to toggle the location settings on and off."
                        + "  Would you like to go to LBS Settings now?";

                lbs_prompt_showing = true;
                Popup.actionPopup(this, title, message, new Runnable() {
                    public void run() {
                        lbs_prompt_showing = false;
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        try {
                            if (provider == Provider.NETWORK) {
                                startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS_NETWORK);
                            } else {
                                startActivityForResult(settingsIntent, REQUEST_CODE_SETTINGS_GPS);
                            }
                        } catch (final ActivityNotFoundException activity_exception) {
                            // Settings not found?
                            DLog.e("Error trying to show settings", activity_exception);
                        }
                    }}, "Settings", new Runnable() {
                        public void run() {
                            lbs_prompt_showing = false;
                            userCancelledLBSDialog = true;
                        } }, "Cancel");
            }
            result = false;
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.v("GeoCheck","onActivityResult returned with code: "+requestCode);

        // set the status of the user prompt back to false
        lbs_prompt_showing = false;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        synchronized (this) {
            listener = null;
            if (requestId != null) {
                YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId);
                requestId = null;
            }
        }
        super.onDestroy();
    }

    public void refresh() {
        super.refresh(true, false);
    }

    /**
     * Sets in venue and venue mode info obtained in response from GeoLoc call
     */
    public static void updateNode(Node n) {
        setInVenue(n.getBooleanAttributeWithName("InVenue"));
        setVenueStatus(n.getAttributeWithName("VenueStatus"));
    }

    public static boolean userIsInVenue() {
        // The user counts as in the venue if either the InVenue attribute or the VenueStatus
        // attribute says so.
        return inVenue() || inVenueStatus();
    }

    public static boolean inVenue() {
        return IN_VENUE;
    }

    public static BaseConfig.VenueStatus venueStatus() {
        return VENUE_STATUS;
    }

    public static boolean inVenueStatus() {
        return VENUE_STATUS == VenueStatus.IN_VENUE;
    }

    public static boolean venueStatusKnown() {
        return venueStatus() == VenueStatus.IN_VENUE || venueStatus() == VenueStatus.OUT_OF_VENUE;
    }

    public static void setInVenue(boolean in_venue) {
        IN_VENUE = in_venue;
    }

    public static void setVenueStatus(String inVen) {
        DLog.v("Geo", "Venue status string: " + inVen);
        // Unrecognised strings map to whatever VenueStatus.fromString returns, and
        // venueStatusKnown() treats anything but IN_VENUE or OUT_OF_VENUE as unknown.
        VENUE_STATUS = VenueStatus.fromString(inVen);
        DLog.v("Loading", "Venue status set to: " + VENUE_STATUS.name());
    }

    public static class VenueCheckLocationThread extends CheckLocationThread {

        public VenueCheckLocationThread(String url, Location location, CheckLocationCallback callback) {
            super(url, location, callback);
        }

        public void run() {
            if (location==null){
                DLog.v("Geo","FOund null location in check thread");
                // A null location never reaches the network. The callback gets a synthetic
                // response code and an empty, non-null Node, so callers take their non-null
                // branch. Latitude and longitude are 0.0, accuracy is Integer.MAX_VALUE, and the
                // fix time is now.
                callback.onCheckLocationComplete(RESPONSE_CODE_NULL_LOCATION, new Node(), 0.0, 0.0, 0x7fffffff, Calendar.getInstance());
            } else {
                HashMap<String, String> params = new HashMap<String, String>(3);
                // Wi-Fi-only venues send no coordinates, and the check relies on the server alone.
                if (BaseConfig.VENUE_HAS_4G) {
                    // The coordinates are sent mixed, not as raw latitude and longitude: a = lat −
                    // lon and b = lat + lon. For example, lat 40.44 and lon −80.01 give a = 120.45
                    // and b = −39.57.
                    double a = location.getLatitude() - location.getLongitude();
                    double b = location.getLatitude() + location.getLongitude();

                    // A '.' decimal separator is forced so the query does not depend on the device
                    // locale. The "#.#####" pattern keeps at most five decimals and drops trailing
                    // zeros, so 120.450000 is sent as "120.45".
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
                    symbols.setDecimalSeparator('.');
                    DecimalFormat format = new DecimalFormat("#.#####", symbols);
                    String a_str = format.format(a);
                    String b_str = format.format(b);

                    // This format uses the same symbols and no decimals, so an accuracy
                    // of 12.6 m is sent as "13".
                    format = new DecimalFormat("#", symbols);
                    String error_str = format.format(location.getAccuracy());

                    DLog.v("GeoCheck", "Checking a/b/error: a=" + a_str + " b=" + b_str + " error=" + error_str);

                    params.put("a", a_str);
                    params.put("b", b_str);
                    params.put("error", error_str);
                } else {
                    DLog.v("GeoCheck", "Skipping loc params on a wifi-only venue check");
                }

                Connection locationCheckConnection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, params, true, true, false);
                Calendar fix_time = Calendar.getInstance();
                fix_time.setTimeInMillis(location.getTime());

                DLog.v("GeoCheck", "Check connection data valid: "+locationCheckConnection.dataValid);

                Node n = null;
                // The Node stays null when the connection data is invalid, and callbacks receive
                // that null.
                if (locationCheckConnection.dataValid) {
                    n = NodeFactory.nodeFromBytes(locationCheckConnection.data);
                }
                if (n != null) {
                    DLog.v("GeoCheck", "Check connection responnse network string: " + n.toNetworkString());
                }
                callback.onCheckLocationComplete(locationCheckConnection.code, n, location.getLatitude(), location.getLongitude(), location.getAccuracy(), fix_time);
            }
        }
    }

    /**
     * Callback for when the location is updated and in the state of being known or unknown
     */
    public abstract class LocationUpdateListener {
        public abstract void onLocationUpdated(boolean location_request_made, boolean location_found);
    }

    public static abstract class CheckLocationCallback {
        public abstract void onCheckLocationComplete(int responseCode, Node response, double lat, double lon, double acc, Calendar fix_time);
    }
}
