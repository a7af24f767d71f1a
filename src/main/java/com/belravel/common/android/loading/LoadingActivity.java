/*
 * Loads a page's data from a server URL, or from a bundled resource in canned mode, on a
 * background thread and hands the parsed result to subclass hooks. onCreate captures the config,
 * sets up per-URL cache timing and dispatches the first load. After that, onResume, the refresh
 * button, autoupdate, location fixes and radio market updates call refresh, which refuses to start
 * while the volatile loading flag is set. loadSync drives the spinner through runOnUiThread, skips
 * the request while a cached max-age window is open, reports failures through popups and
 * analytics, and posts the subclass populate callback to the UI thread. Venue status updates
 * separately drive delayed geo fix requests until the status is known, ten tries pass or a fix
 * times out.
 */
package com.belravel.common.android.loading;

import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.location.BetterGeoLocationManager;
import com.belravel.common.android.location.GeoDispatcher;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.IconButton;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ThemeManager;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * LoadingActivity is the parent class for an activity which uses information 
 * loaded from the BelraVel server.
 */
public abstract class LoadingActivity extends YinzMenuActivity 
	implements View.OnClickListener, AutoupdateManager.AutoupdatingActivity, Animation.AnimationListener, BetterGeoLocationManager.GeoPositionFixClientListener, YinzNodeListener
{
	
	/**
	 * Created in populateTitlebar only when usesRefreshButton is true and null otherwise, so the
	 * animation code checks it for null.
	 */
	protected IconButton refreshButton;
	
	/**
	 * Set to true on the UI thread before a load starts and set back to false on the load thread
	 * at each exit of loadSync, hence volatile.
	 */
	private volatile boolean loading;
	
	/**
	 * The most recently started spin animation; onAnimationEnd compares against it so it only
	 * reacts to the current one.
	 */
	private Animation autorefreshAnimation;
	
	/**
	 * True when the first load is required. It picks page-load or page-view analytics, is passed
	 * as usesAnalytics for the first load, and is cleared at the first onPause so that later
	 * resumes record page views.
	 */
	private boolean pageLoadMode;

	/**
	 * Per URL, the max age in ms (expires header minus date header); readTimes holds the time of
	 * the last successful read. Both are touched only inside the synchronized cache methods, which
	 * run on load threads.
	 */
	private HashMap<String,Long> durationTimes;
	private HashMap<String,Long> readTimes;
	
	/**
	 * A snapshot of the shared BaseConfig URL settings, taken only when MULTIPLE_URLS is set.
	 */
	private String baseUrl;
	private String urlId;
	
	/**
	 * Intent extra key for the group id; it is read in onCreate only when USES_GROUP_IDS is set.
	 */
	public static final String EXTRA_GROUP_PARAM_VALUE = "Extra string group id parameter value";
	private String groupId;
    /**
     * Query parameter name under which the group id is sent with each load.
     */
    public static String GROUP_PARAM_KEY = "teamId";
	
	/**
	 * Icon resource ids default to 0. With MULTIPLE_THEMES on, the DARK or LIGHT variant is chosen
	 * by ThemeManager.darkThemed for the current URL id; otherwise the plain id is used.
	 */
	public static int RESOURCE_ID_REFRESH_ICON = 0;
	public static int RESOURCE_ID_AUTOREFRESH_ICON = 0;

	/**
	 * Loaded through AnimationUtils each time the refresh button starts spinning.
	 */
	public static int RESOURCE_ID_AUTOREFRESH_ANIMATION = 0;

	public static int RESOURCE_ID_AUTOREFRESH_ICON_DARK = 0;
	public static int RESOURCE_ID_REFRESH_ICON_DARK = 0;

	public static int RESOURCE_ID_AUTOREFRESH_ICON_LIGHT = 0;
	public static int RESOURCE_ID_REFRESH_ICON_LIGHT = 0;
	
	public static final String SAVE_DATA_BASE_URL = "Loading activity save isntnace base url";
	public static final String SAVE_DATA_BASE_URL_ID = "Loading activity save isntnace base url id";
	
	/**
	 * Used only by the DEBUG_4G toast to show the distance from a fix to this point.
	 */
	public static double IN_VENUE_CENTER_LAT;
	public static double IN_VENUE_CENTER_LONG;
	
    /**
     * When true, each accepted position fix queues a toast with the distance, coordinates,
     * accuracy range and provider.
     */
    public static boolean DEBUG_4G = false;
	
    
    /**
     * Once geoRequest.tries reaches this count, onVenueStatusUpdate stops requesting fixes.
     */
    private static final int MAX_CHECK_COUNT = 10;
	
    /**
     * The request last delivered to onAcceptiblePositionFix. It is reused for retries so that
     * tries accumulates, and it is null before the first fix and after the venue check finishes.
     */
    private BetterGeoLocationManager.GeoFixRequest geoRequest;
    /**
     * True from create, resume or a refresh click until that load ends; while it is true, an
     * OUT_OF_VENUE status still triggers a fix request with the spinner.
     */
    private boolean geo_refresh = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The URL config and group id are captured first because buildLoadingUrl and
		// addOptionalParameters read them during dispatchLoad.
		if(BaseConfig.MULTIPLE_URLS)	
			recordLoadingParams();
		
		if (BaseConfig.USES_GROUP_IDS)
			this.groupId = getIntent().getStringExtra(EXTRA_GROUP_PARAM_VALUE);	
			
		//Initialize Caching Stuff - very simple for now
		this.durationTimes = new HashMap<String,Long>();
		this.readTimes = new HashMap<String,Long>();
		
		loading = false;
		// Read before dispatchLoad so that the first load reports page-load analytics only when it
		// actually loads.
		pageLoadMode = loadRequired();
		setGeoRefresh(true);
		dispatchLoad();
	}
	
	protected void recordLoadingParams()
	{
		this.baseUrl = BaseConfig.BASE_URL;
		this.urlId = BaseConfig.CURRENT_URL_ID;
	}
	
	/**
	 * BASE_URL and CURRENT_URL_ID are shared statics, so resuming puts back the values this
	 * activity was created with before any reload builds a URL.
	 */
	protected void restoreLoadingParams()
	{
		BaseConfig.BASE_URL = this.baseUrl;
		BaseConfig.CURRENT_URL_ID = this.urlId;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(BaseConfig.MULTIPLE_URLS)
			restoreLoadingParams();
		// shouldAutoupdate is checked on every resume; when it returns false, any running updater
		// is stopped.
		if (shouldAutoupdate())
			AutoupdateManager.startUpdating(this, super.mainHandler);
		else 
			AutoupdateManager.stopUpdating();
		
		// Analytics sessions and the resume refresh are skipped across a configuration change. On
		// the first resume the loading flag set by dispatchLoad usually makes refresh return at
		// once, unless the first load has already finished.
		if(!configHasChanged)
		{
			if (pageLoadMode)
				analyticsKeyPageLoad = AnalyticsManager.startPageLoad(getAnalyticsMajorString(), getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId());
            else
			    analyticsKeyPageView = AnalyticsManager.startPageView(getAnalyticsMajorString(), getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId());
			if (shouldRefreshOnResume())
			{
			    setGeoRefresh(true);
				// useCache is the inverse of requestPositionFixWithLoad; by default that returns
				// false, so this is refresh(false, true).
				refresh(false, requestPositionFixWithLoad() ? false : true );
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		AutoupdateManager.stopUpdating();
		
		// Ends the analytics session opened in onResume unless a configuration change is pending;
		// autoupdate stops either way.
		if (!configChangePending)
		{
			if (pageLoadMode)
			{
				AnalyticsManager.endPageLoad(this.analyticsKeyPageLoad);
				pageLoadMode = false;
			}
			else
				AnalyticsManager.endPageView(this.analyticsKeyPageView);
		}
	}
	
	protected void populateTitlebar()
	{
		if (usesRefreshButton())
        {
			DLog.v("Setting right icon button");
			// The refresh button is added before the superclass fills the rest of the title bar.
			refreshButton =  
				titlebar.setRightIconButton(MULTIPLE_THEMES ? ((ThemeManager.darkThemed(BaseConfig.CURRENT_URL_ID)) ? RESOURCE_ID_REFRESH_ICON_DARK : 
					RESOURCE_ID_REFRESH_ICON_LIGHT) : (RESOURCE_ID_REFRESH_ICON), this, BaseConfig.RESOURCE_VERSION);
        }
		super.populateTitlebar();
	}

	/**
	 * Override for specific URL load
	 * @return
	 */
	protected String getLoadingUrl()
	{
		return null;
	}
	
	/**
	 * @return resource id of url path
	 */
	protected int getLoadingPath()
	{
		return 0; //NONE used
	}
	
	/**
	 * 
	 * @return String defining unique id to be used in building url to load for any resource_id params
	 */
	protected String getLoadingId()
	{
		return null;
	}
	
	/**
	 * @return resource id of canned data to use
	 */
	protected int getCannedLoadingId()
	{
		return 0;
	}
	
	/**
	 * @return true if canned loading can be done on this activity
	 */
	protected boolean cannedEnabled()
	{
		// Canned mode applies only when a subclass returns a nonzero canned resource id.
		return (0 != getCannedLoadingId());
	}
	
	/**
	 * Precedence: canned mode, then an explicit URL from getLoadingUrl, then BASE_URL plus the
	 * path string resource plus the optional id; for example, a path of "/scores/" with id "42"
	 * gives BASE_URL + "/scores/42".
	 */
	protected String buildLoadingUrl()
	{
		String url = getLoadingUrl();
		
		DLog.v("Loading","getLoadingURL(): " + url);

		if (BaseConfig.CANNED && cannedEnabled())
		{
			// The canned resource id travels as a decimal string, and loadSync turns it back with
			// Integer.valueOf.
			url = String.valueOf(getCannedLoadingId());
		}
		else if (url != null)
		{
			DLog.v("Loading","Passing url: " + url);
		}
		else
		{
			DLog.v("Loading","Found url null");
			url = BaseConfig.BASE_URL + buildLoadingPath();
		}

		return url;
	}
	
	private String buildLoadingPath()
	{
		// With the default getLoadingPath of 0 this lookup throws Resources.NotFoundException,
		// which getAnalyticsGanString catches.
		String path = getResources().getString(getLoadingPath());
		String id = getLoadingId();
		if (id != null)
			path += id;
		return path;
	}
	
	/**
	 * Returns null when group ids are off or no group is set; otherwise it returns GROUP_PARAM_KEY
	 * paired with the group value.
	 */
	private KeyValuePair<String> getLoadingGroupParameter()
	{
	    KeyValuePair<String> pair = null;
	    if (BaseConfig.USES_GROUP_IDS)
	    {
	        String group_value = getLoadingGroup();
	        if(group_value != null)
	            pair = new KeyValuePair<String>(GROUP_PARAM_KEY, getLoadingGroup());
	    }
	    return pair;
    }

	protected String getLoadingGroup()
	{
		return groupId;
	}
	
	private void dispatchLoad()
	{
		DLog.v("Loading","Dispatching load");;
		// When no load is needed, populate runs straight away through runOnUiThread, and the
		// loading flag stays false.
		if (!loadRequired())
		{
			DLog.v("Loading","Found loading required is false");
			this.runOnUiThread(new Runnable(){
				public void run()
				{
					populate();
				}
			});
		}
		else
		{	
			loading = true;
			if (usesRefreshButton())
				animateRefreshButton();
			
			// The first load passes pageLoadMode as usesAnalytics and turns on error popups, the
			// spinner and the cache check.
			load(buildLoadingUrl(), new LoadFunctionWrapper() {
				@Override
				public void populateCallback() {
					populate();
				}
				
				@Override
				public void loadCallback(Node node) {
					loadWithNode(node);
				}

				}, pageLoadMode, true, true, true);
		}

	}

	/**
	 * Called on the load thread with the whole parsed document, not just its YinzNode child,
	 * before populate is posted to the UI thread.
	 */
	protected void loadWithNode(Node node) {}

	//Do we check the http cache?
	protected boolean useHttpCachePolicy()
	{
		// Returning false makes checkCacheStatus always report stale data, so every load goes to
		// the network.
		return true;
	}
	
	protected void populate()
	{
		
	}
	
	protected boolean loadRequired()
	{
		return true;
	}
	
	/**
	 * Gates the geo fix requests in onVenueStatusUpdate and decides useCache for resume and click
	 * refreshes.
	 */
	@Deprecated
	protected boolean requestPositionFixWithLoad()
	{
		return false;
	}
	
	public boolean isLoading()
	{
		return loading;
	}
	
	/**
	 * Same as the default URL build, but for a given path resource with no explicit URL and no id
	 * appended.
	 */
	protected void loadWithPath(int path, LoadFunctionWrapper functionWrapper, boolean usesAnalytics, boolean popupError, boolean showSpinner, boolean useCache)
	{
		// In canned mode the canned resource id is passed as the URL string.
		if(BaseConfig.CANNED && cannedEnabled())
			load(String.valueOf(getCannedLoadingId()), functionWrapper, usesAnalytics, popupError, showSpinner, useCache);
		else
			load(BaseConfig.BASE_URL + getResources().getString(path), functionWrapper, usesAnalytics, popupError, showSpinner, useCache);	
	}
    
	/**
	 * Each call starts its own thread; calls are not queued, and the loading flag is not checked
	 * here.
	 */
	protected void load(final String url, final LoadFunctionWrapper functionWrapper, final boolean usesAnalytics, final boolean popupError, final boolean showSpinner, final boolean useCache)
	{
		Thread loadThread = new Thread()
		{
			public void run()
			{	
				loadSync(url, functionWrapper, usesAnalytics, popupError, showSpinner, useCache);
			}
		};
		loadThread.start();
	}
	
	/**
	 * Runs on the load thread and reaches the UI only through runOnUiThread. Each exit (cache hit,
	 * connection error, missing YinzNode or success) hides a shown spinner and clears both loading
	 * and geo_refresh.
	 */
	protected void loadSync(String url, LoadFunctionWrapper functionWrapper, boolean usesAnalytics, boolean popupError, boolean showSpinner, boolean useCache)
	{
		//Show spinner
		if (showSpinner)
			runOnUiThread(new Runnable() { public void run() { showLoadingSpinner(); } });
		
		Connection connection;
		//If canned, use openResource
		if(BaseConfig.CANNED && cannedEnabled())
		{
			connection = ConnectionFactory.openResource(this, Integer.valueOf(url));
		}
		else 
		{	
		    // On a cache hit no callback runs, so the page keeps showing the data it already has.
		    if (useCache && checkCacheStatus(url))
			{
				if (showSpinner)
					runOnUiThread(new Runnable() { public void run() { hideSpinner(); } });
				loading = false;
				setGeoRefresh(false);
				return;
			}
		    
			// params is null unless a group parameter exists; factory version 1 and later also
			// receive the reportLocationParameters flag.
			Map<String, String> params = addOptionalParameters();
			if(ConnectionFactory.CONNECTION_FACTORY_VERSION >= 1)
				connection = ConnectionFactory.getConnection(url,ConnectionFactory.RequestMethod.GET,null,null,params,true,true,reportLocationParameters());
			else
				connection = ConnectionFactory.getConnection(url,ConnectionFactory.RequestMethod.GET,null,null,params,true,true);
		
		}
		// Any status other than 200, or a missing body, counts as a failure; ENHANCED_DIAGNOSTICS
		// chooses the overload that passes the whole Connection to the message builder.
		if (connection.code != 200 || connection.data == null)
		{
			
			DLog.v("Loading","Error connecting to (" + url + ") [" + connection.code + "]");
				if(ConnectionFactory.ENHANCED_DIAGNOSTICS)
				{
					serverError(connection, usesAnalytics, popupError);
				}
				else
				{
					serverError(connection.code, usesAnalytics, popupError);
				}
			
			loading = false;
			setGeoRefresh(false);
			if (showSpinner)
				runOnUiThread(new Runnable() { public void run() { hideSpinner(); } });
			return;
		}
		
		//Set caching params
		setCacheParams(url, connection.dateHeaderTime, connection.expireHeaderTime);
		
		// JSON wrappers get the body decoded with the platform default charset. Their loadCallback
		// is not called, the YinzNode handling is skipped, and no loadedPageLoad analytics event
		// is sent.
		if (functionWrapper instanceof JSONLoadFunctionWrapper) {
			JSONLoadFunctionWrapper jsonFunctionWrapper = (JSONLoadFunctionWrapper)functionWrapper;
			jsonFunctionWrapper.loadJSONCallback(new String(connection.data));
			if (showSpinner)
				runOnUiThread(new Runnable() { public void run() { hideSpinner(); } });
			loading = false;
			setGeoRefresh(false);
			runOnUiThread(jsonFunctionWrapper.populateRunnable);
		}else {

			Node node = NodeFactory.nodeFromBytes(connection.data);
			// The XML root must contain a YinzNode child; otherwise the load fails with code 101
			// through the int serverError overload.
			if (!node.hasChildWithName("YinzNode"))
			{
				serverError(101, usesAnalytics, popupError);
				if (showSpinner)
					runOnUiThread(new Runnable() { public void run() { hideSpinner(); } });
				loading = false;
				setGeoRefresh(false);
				return;
			}
			
			Node n = node.getChildWithName("YinzNode");
			// The YinzNode child goes to YinzNodeHandler, with this activity as listener, before
			// the subclass callback sees the document.
			YinzNodeHandler.updateNode(n, this);
			
			functionWrapper.loadCallback(node);

			if (showSpinner)
				runOnUiThread(new Runnable() { public void run() { hideSpinner(); } });
			loading = false;
			setGeoRefresh(false);
			// Only the first load, when pageLoadMode is true, marks the page-load analytics
			// session as loaded.
			if (usesAnalytics)
			{
				AnalyticsManager.loadedPageLoad(analyticsKeyPageLoad, BaseConfig.inVenue());
			}
			super.runOnUiThread(functionWrapper.populateRunnable);
		}
	}
	
	protected boolean reportLocationParameters()
	{
		return false;
	}
	
	/**
	 * Returns true only when the policy is on, both values are nonzero and now < readTime +
	 * duration. For example, a read at 1,000,000 ms with a max age of 60,000 skips requests made
	 * at 1,030,000 but not at 1,070,000. A zero or negative max age never counts as fresh.
	 */
	private synchronized boolean checkCacheStatus(String url)
	{
		boolean useVersion = false;
		
		long avgDuration = 0, readTime = 0;

		if (this.durationTimes.containsKey(url))
			avgDuration = this.durationTimes.get(url);

		if (this.readTimes.containsKey(url))
			readTime = this.readTimes.get(url);

		if (useHttpCachePolicy() && avgDuration != 0 && readTime != 0) {

			long currentTime = System.currentTimeMillis();
			long expDate = readTime + avgDuration;

			if (currentTime < expDate) {
				useVersion = true; //Data is stored and is NOT stale
			}
		}

		return useVersion;
	}
		
	/**
	 * Returns null or a map with a single entry; both cases are passed to ConnectionFactory as the
	 * params argument.
	 */
	private Map<String,String> addOptionalParameters()
	{
	    if (BaseConfig.USES_GROUP_IDS)
	    {
    	    KeyValuePair<String> param = getLoadingGroupParameter();
    	    if (param != null)
    	    {
    	        Map<String,String> map = new HashMap<String,String>();
        		map.put(param.getKey(), param.getValue());
        		return map;
    	    }
	    }
		return null;
	}

	/**
	 * playTime is the date header and expTime the expires header, so their difference is the max
	 * age; each call overwrites the earlier values for that URL.
	 */
	private synchronized void setCacheParams(String url, long playTime, long expTime)
	{
		//Save the avgTime & readTime
		long currentTime = System.currentTimeMillis();
		long avgTime = expTime - playTime; //calculate max age
		
		this.readTimes.put(url, currentTime);
		this.durationTimes.put(url, avgTime);
	}
	
	@Override
	public void onVenueStatusUpdate() 
	{
		// Only acts when 4G venue checking is on and VENUE_CHECK_VERSION is at most 0.
		if(BaseConfig.MODE_4G_VENUE_CHECK && BaseConfig.VENUE_CHECK_VERSION <= 0)
		{
			BaseConfig.VenueStatus status = BaseConfig.venueStatus();
	        
			boolean timed_out = false;
			
			int count = 0;
			if (geoRequest != null)
			{
				timed_out = geoRequest.reason == BetterGeoLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT;
			    count = geoRequest.tries;
			}
			
			
			// Stops when the status is known, when ten tries have been made, or when the last fix
			// was accepted because of a timeout. It then clears the request and geo_refresh so
			// that later updates start a fresh request.
			if(BaseConfig.venueStatusKnown() || count >= MAX_CHECK_COUNT || timed_out)
			{
				geoRequest = null;
				geo_refresh = false;
				postHideGeoFixingSpinner();
				DLog.v("GeoCheck|LiveCheck", 
						"Venue status determined: " + BaseConfig.venueStatus().name() +
						" OR max tries: " + ((count >= MAX_CHECK_COUNT) ? true : false) +
						" OR timed out: " + timed_out);
				return;
			}
			
			DLog.v("GeoCheck|LiveCheck", "Venue status still UNKNOWN, continuing");			
			
			if(requestPositionFixWithLoad() && (status == BaseConfig.VenueStatus.UNKNOWN || this.geo_refresh))
			{
				if(checkLbsSettings(YinzLocationManager.Provider.NETWORK_AND_GPS, true))
				{	
					// The spinner shows while the status is unknown, or while it is out of venue
					// during a user or resume refresh; otherwise it is hidden.
					if (status == BaseConfig.VenueStatus.UNKNOWN || (status == BaseConfig.VenueStatus.OUT_OF_VENUE && this.geo_refresh))
					{
						DLog.v("Showing geo spinner()");
						postShowGeoFixingSpinner();	
					} 
					else postHideGeoFixingSpinner();
	
				    if(this.geoRequest != null)
			        {
			            DLog.v("GeoCheck|LiveCheck", "Recalling requestFix with SAME GEO REQUEST");
			            DLog.v("GeoCheck|LiveCheck", "Current Best Accuracy: " + BetterGeoLocationManager.getCurrentBestLocationAccuracy());
			            // Only an UNKNOWN status counts toward MAX_CHECK_COUNT; retries during a
			            // refresh while out of venue do not.
			            if(status == BaseConfig.VenueStatus.UNKNOWN)
			            {
			            	this.geoRequest.tries++;
			            	DLog.v("GeoCheck|LiveCheck", "Geo check count: " + this.geoRequest.tries);
			            }
			            //Delay here with handler to allow UI to render and allow for better location fix in slower phones
			            mainHandler.postDelayed(new Runnable(){
			            	
			            	public void run()
			            	{
			            		GeoDispatcher.getInstance().requestFix(geoRequest);
			            	}
			            }, (2000) );

			        }
			        else
			        {
			            DLog.v("GeoCheck|LiveCheck", "Calling requestFix() from onVenueStatusUpdate() for FIRST time");
			            //Delay here with handler to allow UI to render and allow for better location fix in slower phones
			            mainHandler.postDelayed(new Runnable(){
			            	
			            	public void run()
			            	{
			            		GeoDispatcher.getInstance().requestFix(GeoDispatcher.UseType.LIVE_VIDEO, LoadingActivity.this, BetterGeoLocationManager.Provider.NETWORK_AND_GPS);
					            
			            	}
			            }, (0) );

			        }
				}
			}
		}
	}
	
	@Override
	public void onMarketStatusUpdate()
	{
		if (BaseConfig.IN_MARKET_SPONSOR)
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					DLog.v("MarketCheck", "UPDATING SPONSOR LOGO");
					// Inside this branch IN_MARKET_SPONSOR is true, so the argument reduces to
					// inMarket().
					updateNavSponsorLogo(!BaseConfig.IN_MARKET_SPONSOR || inMarket());
				}
			});
		}
	}
	
    @Override
    protected void onRadioMarketUpdateSuccess()
    {
        super.onRadioMarketUpdateSuccess();
		if (inRadioMarket())
		{
		    DLog.v("Found in Radio Market and refreshing page data to get radio stream urls");
		    // Reloads without popups and bypasses the cache, so the fresh data is fetched even
		    // within the max-age window.
		    this.runOnUiThread(new Runnable(){

		        public void run() {
		            LoadingActivity.this.refresh(false, false);
		        }});
		}
    }
	
	/**
	 * Override if need to return a distinct Ad source instead of default
	 * @return alternate AdSource or null if want to use default
	 */
	@Override
	final protected AdSource defaultAdSource()
	{
		return null;
	}
	
	/**
	 * Has no effect unless DYNAMIC_ADS_ENABLED is set. Only the first assignment, when adSource
	 * was null, redraws the ad on the UI thread; later ones just replace the field.
	 */
	public final void setAdSource(AdSource newAdSource)
	{
		if(DYNAMIC_ADS_ENABLED)
		{
			if(adSource == null)
			{
				adSource = newAdSource;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						updateAd();
					}
				});
			}
			else
			{
				adSource = newAdSource;
			}
		}
	}
	
	@Override
	protected void onLocationFixUpdate()
	{
	    super.onLocationFixUpdate();
	    
	    // Each accepted position fix reloads the page without popups and without the cache.
	    this.runOnUiThread(new Runnable(){

            public void run() {
                  LoadingActivity.this.refresh(false, false);
            }});
	}
	
	/**
	 * Override in order to use built-in icon animations
	 * @return true if activity uses built in refresh button
	 */
	protected boolean usesRefreshButton()
	{
		return false;
	}
	
	protected void refresh(boolean popupError)
	{
		refresh(popupError, true);
	}
	
	/**
	 * Unlike the first load, this runs without analytics or the spinner; usesSimpleRefresh chooses
	 * which hooks receive the data.
	 */
	protected void refresh(boolean popupError, boolean useCache)
	{
		// Refuses to start while the loading flag is set, and sets it for its own load.
		if (this.loading)
		{
			DLog.v("Attempted to refresh but is already loading");
			return;
		}

		DLog.v("Got past loading flag in refresh in LoadingActivity");
		if (usesRefreshButton())
			animateRefreshButton();
		
		loading = true;
		load(buildLoadingUrl(), new LoadFunctionWrapper() {
			
			@Override
			public void populateCallback() {
				if (usesSimpleRefresh())
					populate();
				else
					populateRefresh();
				
			}
			
			@Override
			public void loadCallback(Node node) {
				if (usesSimpleRefresh())
					loadWithNode(node);
				else
					loadRefreshWithNode(node);
			}
		}, false, popupError, false, useCache);
	}
	
	protected void populateRefresh() {	}
	protected void loadRefreshWithNode(Node node) {}
	
	/**
	 * True reuses loadWithNode and populate for refreshes; false routes to loadRefreshWithNode and
	 * populateRefresh.
	 */
	protected boolean usesSimpleRefresh()
	{
		return true;
	}
	
	protected boolean shouldRefreshOnResume()
	{
		return true;
	}
	
	/**
	 * While this returns true, onAnimationEnd keeps restarting the refresh spin after this
	 * activity's own load has finished.
	 */
	protected boolean childIsLoading()
	{
		return false;
	}
	
	public boolean shouldAutoupdate()
	{
		return false;
	}
	
	/**
	 * Uses the cache, so autoupdate ticks inside the max-age window do not reach the network.
	 */
	public void autoupdate()
	{
		refresh(false);
	}
	
	public void onClick(View v)
	{
		// A tap on the refresh button shows error popups; every click is still passed to the
		// superclass.
		if(v.equals(refreshButton))
		{
		    setGeoRefresh(true);
		    refresh(true, ! requestPositionFixWithLoad() ); //If Network Fix comes with refresh load, then do not load in refresh, in order to prevent two loads on startup
		}
		
		super.onClick(v);
	}
	
	private void setGeoRefresh(boolean refresh)
	{
	    this.geo_refresh = refresh;
	}
	
	/**
	 * With custom handling on, the callback runs on the UI thread and the standard popup is still
	 * shown unless it is suppressed. The error code is recorded under the page-load analytics key
	 * only when usesAnalytics is true.
	 */
	protected void serverError(final int code, final boolean usesAnalytics, final boolean popupError)
	{
		if (customErrorHandling())
		{
			this.runOnUiThread(new Runnable(){ public void run() { customErrorHandlingCallback(code, popupError); }});

            if (popupError && (! suppressPopupsWithCustomErrorHandling()))
            {
                Popup.popup(this,Connection.errorPopupTitle(code),Connection.errorPopupMessage(code));
            }
		}
		//default to standard error handling
		else if (popupError)
		{
			Popup.popup(this,Connection.errorPopupTitle(code),Connection.errorPopupMessage(code));
		}
		
		if (usesAnalytics)
		{
			AnalyticsManager.errorPageLoad(analyticsKeyPageLoad, String.valueOf(code));
		}
	}

	/**
	 * This overload does not consult custom error handling; the popup message is built from the
	 * whole Connection.
	 */
	protected void serverError(Connection c, boolean usesAnalytics, boolean popupError)
	{
		if (popupError)
		{
			Popup.popup(this,Connection.errorPopupTitle(c.code),Connection.errorPopupMessage(c));
		}

		if (usesAnalytics)
		{
			AnalyticsManager.errorPageLoad(analyticsKeyPageLoad, String.valueOf(c.code));
		}
	}
	
	protected boolean suppressPopupsWithCustomErrorHandling()
	{
	    return false;
	}
	
	protected boolean customErrorHandling()
	{
		return false;
	}
	
	protected void customErrorHandlingCallback(int code, boolean popupError) {}
	
	/**
	 * Each call loads a new animation with this activity as listener, so the spin repeats through
	 * onAnimationEnd for as long as a load is running.
	 */
	protected void animateRefreshButton()
	{
        if (this.refreshButton != null)
        {
        	this.refreshButton.setImageResource(MULTIPLE_THEMES ? ((ThemeManager.darkThemed(BaseConfig.CURRENT_URL_ID)) ? RESOURCE_ID_AUTOREFRESH_ICON_DARK : 
				RESOURCE_ID_AUTOREFRESH_ICON_LIGHT) : (RESOURCE_ID_AUTOREFRESH_ICON));

        	autorefreshAnimation = AnimationUtils.loadAnimation(this, RESOURCE_ID_AUTOREFRESH_ANIMATION);
            autorefreshAnimation.setAnimationListener(this);
            refreshButton.animateIcon(autorefreshAnimation);
        }
	}
	
	public void onAnimationEnd(Animation animation)
	{
		// Once neither this load nor a child load is running, the static refresh icon comes back;
		// otherwise another spin starts.
		if (animation.equals(autorefreshAnimation))
		{
			if ((!loading) && (! childIsLoading()))
			{
				if (refreshButton != null)
					refreshButton.setImageResource(MULTIPLE_THEMES ?
							(((ThemeManager.darkThemed(BaseConfig.CURRENT_URL_ID)) ? RESOURCE_ID_REFRESH_ICON_DARK : RESOURCE_ID_REFRESH_ICON_LIGHT)) : 
								RESOURCE_ID_REFRESH_ICON);
			}
			else
			{
				animateRefreshButton();
			}
		}
	}

	public void onAnimationRepeat(Animation animation) {}
	
	public void onAnimationStart(Animation animation) {}
	
	/**
	 *  Use this class to control which type of load function will be used.
	 *  JSONLoadFunctionWrapper() allows the YCV2 loading infrastructure to be
	 *  used for both XML and JSON. Use this at your discretion.
	 */
	protected abstract class LoadFunctionWrapper {
	    
	    /**
	     * loadCallback runs on the load thread; populateCallback runs afterwards on the UI thread
	     * through populateRunnable.
	     */
	    public abstract void populateCallback();
	    public abstract void loadCallback(Node node);
	    
	    /**
	     * Created once per wrapper, and loadSync posts it to the UI thread after a successful
	     * load.
	     */
	    public final Runnable populateRunnable = new Runnable() {
	        public void run() {
	        	populateCallback();
	        }
	    };
	    
	}
	
	/**
	 * For JSON responses loadJSONCallback receives the body text on the load thread;
	 * populateCallback still follows on the UI thread.
	 */
	protected abstract class JSONLoadFunctionWrapper extends LoadFunctionWrapper {
		
		public abstract void loadJSONCallback(String JSON);
	}

	@Override
	public void onAcceptiblePositionFix(Location acceptible_fix, BetterGeoLocationManager.GeoFixRequest request)
	{
	    DLog.v("GeoCheck|LiveCheck", "Calling onAcceptibleFix() in LoadingActivity and hiding geo spinner()");
	    DLog.v("GeoCheck|LiveCheck", "onAcceptibleFix(): Updated fix accuracy: " + acceptible_fix.getAccuracy());
	    DLog.v("LiveCheck", "onAcceptibleFix(): Fix Acceptance Reason: " + request.reason.name());

	    // Kept so that onVenueStatusUpdate can reuse this request, with its tries count and
	    // acceptance reason, for the next fix.
	    this.geoRequest = request;
	    
            //Update our best location to compare in next request
            BaseConfig.updateBestLocation(acceptible_fix.getLatitude(), acceptible_fix.getLongitude(), acceptible_fix.getAccuracy());
                    
            //Call our generic handler so specific loading activity can handle
            onLocationFixUpdate();
            
            // distanceBetween puts meters in results[0], and the range is distance ± accuracy. For
            // example, a distance of 150 with accuracy 40 gives [110 : 190], and a distance of 30
            // with accuracy 50 gives [20 : 80] because of abs.
            if(DEBUG_4G)
            {	
            	
            	float[] results = new float[3];
            	Location.distanceBetween(acceptible_fix.getLatitude(), acceptible_fix.getLongitude(), IN_VENUE_CENTER_LAT, IN_VENUE_CENTER_LONG, results);
            	float distance = results[0];
            	float accuracy = acceptible_fix.getAccuracy();
            	float range_max = Math.abs(distance + accuracy);
            	float range_min = Math.abs(distance - accuracy);
            	String msg = "Updated Location: " + "\n" + "Distance: " + distance + "\n" + "Lat: " + acceptible_fix.getLatitude() + "\n" 
        	    	  + "Long: " + acceptible_fix.getLongitude() + "\n" + "Fix Accuracy: " + accuracy + "\n" + 
        	    	  "Range: [ " + range_min + " : " + range_max + " ]" + "\n"
        				   +"Provider: " + acceptible_fix.getProvider();
            	int duration = Toast.LENGTH_LONG;
            
            	final Toast toast = Toast.makeText(this, msg, duration);
            	DLog.v("Queue Toast");
            	
            	this.runOnUiThread(new Runnable()
            	{
            	
            		public void run() {
            		//Display toast
            			toast.show();
            		}
            	});
            }
	}
	
        @Override
        protected boolean usesSimpleAnalytics()
        {
                return false; //we must used advanced analytics for LoadingActivity subclasess, since all use this base ganPath
        }
        
        /**
         * Uses the loading path, such as "/scores/42", as the analytics path, and falls back to an
         * empty string when there is no path resource.
         */
        @Override
        protected String getAnalyticsGanString()
        {
            String gan_path = "";
            try {
               gan_path = buildLoadingPath();
            } catch(Resources.NotFoundException nfe) {}
            
            return gan_path;
        }
}
