/*
 * Holds process-wide configuration in mutable static fields: server URLs, the last location fix,
 * display metrics, device capabilities, install source and venue/market modes. Display, OS
 * version, camera and store fields keep their defaults (0, false, null) until loadContextConfig
 * runs with a Context. Location updates are stored here and then pushed to ConnectionFactory.
 * URL_MAP and ID_MAP, keyed by URL id, back BASE_URL selection, and CURRENT_URL_ID drives the
 * league and venue prefix checks. Venue and market state come from short codes parsed by the
 * nested enums.
 */
package com.belravel.common.android.util.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class BaseConfig {
	
	// Server/Location Params
    public static String BASE_URL = "";
    /**
     * Latitude and longitude stay 0.0 until the first updateBestLocation call.
     */
    public static double BEST_LAT;
    public static double BEST_LONG;
	public static float CURRENT_ACCURACY;
	public static boolean SERVER_GEO_REPORTING_ENABLED = false;
	/**
	 * Null until updateBestLocation runs; the short overload stamps it with the current time.
	 */
	public static Calendar BEST_LOCATION_TIMESTAMP;
	public static int MARKET_CHECK_VERSION = 0;
	
	// Multiple base URLs
	public static HashMap<String,String> URL_MAP = new HashMap<String,String>();
	/**
	 * Keyed by the same ids as URL_MAP; getCurrentResourceId reads it with CURRENT_URL_ID and gets
	 * null for an unknown id.
	 */
	public static HashMap<String,String> ID_MAP = new HashMap<String,String>();
	
	public static boolean MULTIPLE_URLS = false; 
	public static String CURRENT_URL_ID = "";
	public static String DEFAULT_URL_ID = "";
	public static String DEFAULT_BASE_URL = "";

    // Group/navigation parameters
	public static boolean USES_GROUP_IDS = false; 
	public static boolean EXPANDABLE_NAV_MENU = false;
	public static String HOME_GROUP_ID = "";
	
	// Application Behavior
	public static boolean RTSPX_STREAMING = false;
    public static boolean IN_VENUE_DIAGNOSTICS = false;	 
	
	public static String CANNED_ID = "";

    /* Misc. globals */
	public static boolean isMDPI;
	public static boolean isTABLET; // True if this is a tablet device
	
	/* Canned Mode */
	public static boolean CANNED = false; 
    
	/* 3G/4G Simulation Mode */
	public static boolean SIMULATE_SLOW_NETWORK = false; 
	
    /* Venue/Internet State Globals */
	
	public static boolean IN_MARKET_SPONSOR = false;
	public static int VENUE_CHECK_VERSION = 0; 
	public static boolean VENUE_HAS_4G = false; 
	public static boolean MODE_4G_VENUE_CHECK;
	
    /* Other Globals */
	public static boolean isTabletApp = false; 
	/**
	 * Width and height in pixels, filled by loadContextConfig or updateDisplayMetrics and read
	 * straight from DisplayMetrics.
	 */
	public static int DISPLAY_WIDTH = 0;
	public static int DISPLAY_HEIGHT = 0;
	public static int DISPLAY_DPI = 0;
	public static float DISPLAY_DENSITY_FACTOR = 0;
	/**
	 * Set by getOSVersion from the first three characters of the release string, e.g. "4.4.2"
	 * becomes 4.4; it stays 0 if parsing fails.
	 */
	public static float OS_VERSION = 0;
	/**
	 * Both store flags stay false when the installer package name is null.
	 */
	public static boolean isFromPlayStore;
	public static boolean isFromAmazonStore;
	public static boolean HAS_CAMERA;
	/**
	 * Defaults to BOTH; VenueMode.fromString converts text into this type.
	 */
	public static VenueMode VENUE_MODE = VenueMode.BOTH;
	
	/* Exclusive carrier Globals */
	public static boolean EXCLUSIVE_CARRIER_ENABLED = false; 
	public static CarrierData.WirelessCarrier EXCLUSIVE_CARRIER; 
	public static String EXCLUSIVE_CARRIER_BADGE_URL;
	public static boolean VZW_SPONSORED_CLUB = false;
	
	/* MDN Collection enabled or disabled */
	public static boolean MDN_COLLECTION = false;
	
	/* Blackberry init check */
	public static boolean isBB10 = false;
	
	/* Version of resources bundle */
	public static int RESOURCE_VERSION = 0;
	
	public String baseUrlToHttps()
	{
		if( BASE_URL.startsWith("http:") )
			return BASE_URL.replace("http:", "https:");
		else
			return BASE_URL;
	}
	
	/**
	 * Fills the display fields first, then the OS version, camera flag and store origin; each of
	 * the last three steps writes its own static field.
	 */
	public static void loadContextConfig(Context context)
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
        DLog.v("Config", "xDisplay density (" + metrics.density + ") (" + metrics.densityDpi + ") (" + metrics.scaledDensity  + ")");
        // True only for exactly DENSITY_MEDIUM (160 dpi); a 240 dpi screen gives false.
        BaseConfig.isMDPI  = (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM);
        DISPLAY_WIDTH = metrics.widthPixels;
        DISPLAY_HEIGHT = metrics.heightPixels; 
        DISPLAY_DPI = metrics.densityDpi;
        DISPLAY_DENSITY_FACTOR = metrics.density;
        
        DLog.v("Config", "Display Width: " + BaseConfig.DISPLAY_WIDTH + " Display Height: " + BaseConfig.DISPLAY_HEIGHT);
        
        BaseConfig.getOSVersion();
        BaseConfig.checkCameraHardware( context);
        checkAppStoreOrigin(context);
	}

    public static void loadStaticConfig()
    {
    }
	
    public static void checkAppStoreOrigin(Context context)
    {
    	PackageManager packageManager = context.getPackageManager();
	    // Returns the package that installed this app, or null, e.g. for a sideloaded install.
	    String installerName = packageManager.getInstallerPackageName( context.getPackageName() );
	    if ( installerName != null )
	    {
	    	DLog.v("installerName = " + installerName );
	    	// Prefix tests, so "com.android.vending" sets isFromPlayStore and an installer
	    	// starting with "com.amazon" sets isFromAmazonStore.
	    	isFromAmazonStore =  installerName.startsWith("com.amazon") ;
	    	DLog.v("isFromAmazonStore = " + isFromAmazonStore );
	    	isFromPlayStore = installerName.startsWith("com.android"); 
	    	DLog.v("isFromPlayStore = " + isFromPlayStore );
	    }
	    else  
	    {
	    	DLog.v("installerName is null" );
	    }
    }
    
    public static boolean isAmazonDevice()
    {
    	// Compares the upper-cased manufacturer, so "Amazon" and "amazon" both match.
    	return (  Build.MANUFACTURER.toUpperCase().equals("AMAZON")) ;
    }
    
    public static boolean isFromAmazonStore()
    {
    	return isFromAmazonStore;
    }
	
	/**
	 * Refreshes only the display fields from loadContextConfig and leaves OS version, camera and
	 * store flags as they are.
	 */
	public static void updateDisplayMetrics(Context context) {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		DLog.v("Config", "xDisplay density (" + metrics.density + ") (" + metrics.densityDpi + ") (" + metrics.scaledDensity + ")");
		BaseConfig.isMDPI = (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM);
		DISPLAY_WIDTH = metrics.widthPixels;
		DISPLAY_HEIGHT = metrics.heightPixels;
		DISPLAY_DPI = metrics.densityDpi;
		DISPLAY_DENSITY_FACTOR = metrics.density;

	}
	
	/**
	 * Reads the current width without storing it in DISPLAY_WIDTH.
	 */
	public static int getCurrentDisplayWidth(Context context)
	{
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.widthPixels;
	}
	
	/** 
	 * Returns true if the maximum heap size exceeds 64000 KB.
	 */
	public static boolean memoryRichDevice()
	{
		// maxMemory is in bytes and integer division truncates; a 64 MB heap is 67108864 / 1024 =
		// 65536 KB, which exceeds 64000.
		long maxMemoryKb = ( Runtime.getRuntime().maxMemory() / 1024 );
		return maxMemoryKb > 64000;
	}
	
	public static boolean memoryGreaterThan(int memory_kb)
	{
		long maxMemoryKb = ( Runtime.getRuntime().maxMemory() / 1024 );
		// Strict comparison, so a heap of exactly memory_kb KB returns false.
		return maxMemoryKb > memory_kb;
	}
	
	public static long maxMemory()
	{
		long maxMemoryKb = ( Runtime.getRuntime().maxMemory() / 1024 );
		return maxMemoryKb;
	}
	
	/**
	 * Read the XML config version from the url_parameter_xml_version string resource.
	 */
	public static float getXmlVersion(Context context)
	{
		// Stays 0.0 when the resource id is missing or its text does not parse as a float.
		float xml_version = 0.0f;
		int xml_version_string_res_id = ResourceCache.retrieveStringResourceId(context, "url_parameter_xml_version" );
		if( xml_version_string_res_id != 0 )
		{
			try {
				xml_version = Float.parseFloat( context.getResources().getString(xml_version_string_res_id ) );
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
		return xml_version;
	}
	
	/**
	 * Check to see if this device has a camera
	 */
    private static void checkCameraHardware(Context context) {
        // Sets HAS_CAMERA from the package manager's feature list, and logs only when no camera is
        // found.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            //this device has a camera
    		HAS_CAMERA = true;
        } else {
            // no camera on this device
            DLog.v( "No camera found");
    		HAS_CAMERA = false;
        }
    }
    
    private static void getOSVersion()
    {
		// The outer catch swallows any exception, so OS_VERSION and IS_GINGERBREAD keep whatever
		// values they had before.
		try {
			String version_str_raw = Build.VERSION.RELEASE;
			DLog.v("Config", "OS Version: " + version_str_raw);
			
			// HONEYCOMB is API level 11, so IS_GINGERBREAD is true for levels 1 through 10.
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				IS_GINGERBREAD = true; 
			}
			else {
				IS_GINGERBREAD = false; 
			}
			
		    // Keep only significant numbers
		    String processed_version_str = "";
		     
		    try 
		    {
		    	// Use (begin index - end index) bounds since the substring may be shorter in the case
		    	// the release prop version is just an integer like "4". 
		    	int str_len = version_str_raw.length();
			    // Strings of two characters or fewer, such as "4" or "10", leave
			    // processed_version_str empty, so parsing throws and OS_VERSION is unchanged.
			    // "12.1" keeps "12.", which parses as 12.0.
			    if (str_len > 2) {
			    	processed_version_str = version_str_raw.substring(0, 3);
			    }
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			// Parse float and store in memory
			try {
		    	OS_VERSION = Float.valueOf(processed_version_str);
		    } catch (NumberFormatException e) {
				e.printStackTrace();
			}
			DLog.v("Config", "Numerical OS Version: " + OS_VERSION);
			
	    } catch (Exception e) {
	    }
    }
    
    // True when the SDK level is below 11
    public static boolean IS_GINGERBREAD;
    
    /**
     * fromString matches "U", "O" and "I" case-insensitively and maps "" to UNKNOWN; any other
     * text throws IllegalArgumentException, and null throws NullPointerException.
     */
    public enum VenueStatus { IN_VENUE, OUT_OF_VENUE, UNKNOWN; 
		public static VenueStatus fromString(String status)
		{
			if (status.toUpperCase(Locale.ROOT).equals("U"))
				return UNKNOWN;
			if (status.toUpperCase(Locale.ROOT).equals("O"))
				return OUT_OF_VENUE;
			if (status.toUpperCase(Locale.ROOT).equals("I"))
				return IN_VENUE;
			if (status.toUpperCase(Locale.ROOT).equals("")) // NO ATTRIBUTE = Unknown for backwards compatibility.
				return UNKNOWN;
			throw new IllegalArgumentException( "Illegal Argument for MarketMode");
		}
    }
    
    public enum MarketMode {  IN_MARKET, OUT_OF_MARKET, UNKNOWN; 
		public static MarketMode fromString(String status)
		{
			if (status.toUpperCase(Locale.ROOT).equals("U"))
				return UNKNOWN;
			if (status.toUpperCase(Locale.ROOT).equals("O"))
				return OUT_OF_MARKET;
			if (status.toUpperCase(Locale.ROOT).equals("I"))
				return IN_MARKET;
			if (status.toUpperCase(Locale.ROOT).equals("")) // NO ATTRIBUTE = Unknown for backwards compatibility.
				return UNKNOWN;
			throw new IllegalArgumentException( "Illegal Argument for MarketMode");
		}
    } 
    
    /**
     * Matches whole words case-insensitively, using the default locale for toLowerCase; unknown
     * text throws IllegalArgumentException.
     */
    public enum VenueMode { INSIDE, OUTSIDE, BOTH; 
    	public static VenueMode fromString(String status)
		{
			if (status.toLowerCase().equals("both"))
				return BOTH;
			if (status.toLowerCase().equals("outside"))
				return OUTSIDE;
			if (status.toLowerCase().equals("inside"))
				return INSIDE;
			throw new IllegalArgumentException( "Illegal Argument for VenueMode");
		}
    }
    
    /**
     * Written only by setInVenue and read only by inVenue.
     */
    private static boolean IN_VENUE = false;
    
	private static VenueStatus VENUE_STATUS = VenueStatus.UNKNOWN;
	
	/**
	 * Returns if the app is in venue or not.
	 * @Deprecated Use venueStatus rather than InVenue to determine venue status. 
	 */
    @Deprecated
	public static boolean inVenue()
	{
    	// This has been deprecated 
		return IN_VENUE; 
	}
	
	/**
	 * Returns the venue status as an enum. 
	 */
    @Deprecated
    public static VenueStatus venueStatus()
    {
    	// Starts as UNKNOWN and changes only through setVenueStatus.
    	return VENUE_STATUS;
    }
	
	/**
	 * Returns if the app is in a venue status or not. 
	 * @Deprecated Use venueStatus rather than InVenueStatus to determine venue status. 
	 */
    @Deprecated
	public static boolean inVenueStatus()
	{
		// Venue status is ignored; always true.
		return true; 
	}
	
	/**
	 * Return true if venue status is known. 
	 */
    @Deprecated
	public static boolean venueStatusKnown()
	{
		// False for UNKNOWN, which covers both the initial state and an empty attribute.
		return ( ( venueStatus() == VenueStatus.IN_VENUE ) || ( venueStatus() == VenueStatus.OUT_OF_VENUE ) );
	}
	
    /** Current market mode */
	private static MarketMode MARKET = MarketMode.UNKNOWN;
	
    /* Returns the current market mode */
    @Deprecated
	public static MarketMode marketMode()
	{
		return MARKET;
	}
	
	/**
	 * Returns if the app is in market or not.
	 */
    @Deprecated
	public static boolean inMarket()
	{
		// Only IN_MARKET counts; OUT_OF_MARKET and UNKNOWN both give false.
		return MARKET == MarketMode.IN_MARKET;
	}
    
    @Deprecated
	public static void setInVenue(boolean in_venue)
	{
    	// Canned mode forces the in-venue flag to true whatever value is passed in.
    	if (CANNED) {
    		BaseConfig.IN_VENUE = true;
    	} else {
    		BaseConfig.IN_VENUE = in_venue; 
    	}

	}
    
    @Deprecated
	public static void setVenueStatus(String in_ven)
	{
	    // An unrecognised code throws before assignment, so the previous status is kept.
	    BaseConfig.VENUE_STATUS = VenueStatus.fromString(in_ven);
	    DLog.v("Loading", "" +  "Venue status set to: " + BaseConfig.VENUE_STATUS.name() );
	}
	 
    @Deprecated
	public static void setMarket(String in_market)
	{
		// Same parsing rules as setVenueStatus; an invalid code leaves MARKET unchanged.
		BaseConfig.MARKET = MarketMode.fromString(in_market);
	}
    
	public static String urlWithPath(Context context,int identifier)
	{
		// Looks up the string resource, then joins it to BASE_URL.
		return urlWithPath( context.getResources().getString( identifier ) ); 
	}
	
	public static String urlWithPath(String path)
	{
		return BaseConfig.BASE_URL + path; 
	}
    
    /**
     * Call to update the best known location. 
     */
    public static void updateBestLocation(double bestLat, double bestLong, float accuracy)
    {
    	// Uses the current time as the fix timestamp.
    	updateBestLocation(bestLat, bestLong, accuracy, Calendar.getInstance());
    }
    
    public static void updateBestLocation(double bestLat, double bestLong, float accuracy, Calendar fixTime)
    {
    	BaseConfig.BEST_LAT = bestLat;
    	BaseConfig.BEST_LONG = bestLong;
    	BaseConfig.CURRENT_ACCURACY = accuracy;
    	BaseConfig.BEST_LOCATION_TIMESTAMP = fixTime;
    	// Pushes the stored values on after all four fields are set, so ConnectionFactory receives
    	// the same numbers.
    	ConnectionFactory.setLocationParameters(BaseConfig.BEST_LAT, BaseConfig.BEST_LONG, BaseConfig.CURRENT_ACCURACY);
    }
    
    public static void setBaseUrlFromKey( String key ){
		// A key absent from URL_MAP sets BASE_URL to null.
		BASE_URL = URL_MAP.get( key );
	}
	
	public static Set<String> getId()
	{
		// Returns HashMap's live key view, so later changes to URL_MAP show up in it.
		return URL_MAP.keySet();
	}
	
	public static String getCurrentResourceId()
    {
    	return ID_MAP.get(CURRENT_URL_ID);
    }
	
	public static String getLeaguePrefix()
    {
		// Takes the first four characters, e.g. "NHL_X" gives "NHL_"; an id shorter than four
		// characters, including the default "", throws StringIndexOutOfBoundsException.
		String prefix = CURRENT_URL_ID.substring(0, 4); 
		
    	return prefix; 
    }
	
	/**
	 * Case-sensitive prefix test; the NFL, NBA and VENUE checks below work the same way.
	 */
	public static boolean isNHLFeature()
	{
		return CURRENT_URL_ID.startsWith("NHL");
	}
	
	public static boolean isNFLFeature()
	{
		return CURRENT_URL_ID.startsWith("NFL");
	}
	
	public static boolean isNBAFeature()
	{
		return CURRENT_URL_ID.startsWith("NBA");
	}
	
	public static boolean isVenueFeature()
	{
		return CURRENT_URL_ID.startsWith("VENUE");
	}
}
