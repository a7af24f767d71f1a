/*
 * Fills static configuration fields across the shared library classes and this app's own
 * activities at startup, in two phases. loadStaticConfig sets version numbers and resource ids
 * that need no Context. loadContextConfig then reads string resources, downloads the app and
 * league XML configs once through ConfigLoader, and copies switches from the "config" document
 * into static flags. The ad, connection, font, notification and tracking setup that follows reads
 * those flags. Because the helpers pass data to each other only through static fields, their order
 * inside loadContextConfig carries the dependencies. Guard flags such as loadedConfigs,
 * updatedMenu and initializedLocation keep the one-time steps from repeating if loadContextConfig
 * runs again.
 */
package com.belravel.gameday.util.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;

import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.DynamicAd;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.OmnitureManager;
import com.belravel.common.android.analytics.TealiumManager;
import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.SSLConnectionFactory;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.social.twitter.TwitterSettings;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.fonts.FontButton;
import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.common.android.ui.menu.NavigationMenu;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.side.NavigationDrawerMenu;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.FontService;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.TimeFuse;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.gameday.gcm.BetterC2DMManager;
import com.belravel.gameday.gimbal.GimbalManager;
import com.belravel.gameday.highlights.GeoFencedVenueActivity;
import com.belravel.gameday.live.FencedCameraSelectionActivity;
import com.belravel.gameday.media.MediaIconFactory;
import com.belravel.gameday.media.news.NewsActivity;
import com.belravel.gameday.settings.application.ApplicationSettingsActivity;
import com.belravel.gameday.util.LogoFactory;
import com.belravel.gameday.util.YCUrlResolver;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.nba.allstar.R;
import com.belravel.sobek.agent.android.SobekAgentFactory;
import com.belravel.sobek.agent.android.SobekAgentUserCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Contains configuration data for whole app, Generally these are one-off values
 * needed to get certain functionality in specific apps, which are only relevant
 * in the code in a very specific spot
 */
public class Config extends BaseConfig
{
	// Config files
	public static String APP_CONFIG_URL;
	/**
	 * Filled from the MenuConfig element of the "config" document. An empty value turns the
	 * network menu off.
	 */
	public static String MENU_CONFIG_URL;
	/**
	 * Set from a string resource in loadAppConfigs and used as the base location of the league
	 * batch.
	 */
	public static String LEAGUE_CONFIG_URL;
	
	// Application identifier
	public static String APP_ID;
	
	/*
	 * General
	 */
	public static boolean TRUSTE_COMPLIANT;
	public static boolean LEMON_ENABLED;
	public static boolean FF_ENABLED;
	/**
	 * Assigned from the TicketmasterEnabled element in configFromXml.
	 */
	public static boolean TICKETMASTER_ENABLED;
	public static boolean VENYOO_ENABLED;
	
	/**
	 * Assigned from the BypassEnabled element in configFromXml.
	 */
	public static boolean BYPASS_ENABLED;

	private static boolean venyooInit;

	/*
	 * Loading
	 */
	// Dynamic loading
	public static boolean updatedMenu;
	
	// GeoLock
	public static boolean initializedLocation;

	/**
	 * Set to true before the download starts, so later calls to loadAppConfigs skip the download
	 * even if that first load did not succeed.
	 */
	public static boolean loadedConfigs;
	
	
	/**
	 * Runs without a Context. configCommon reaches configConnectionFactoryStatic, which sets
	 * BaseConfig.isBB10, and configFromXml later reads that flag for notifications. This method
	 * therefore needs to run before loadContextConfig for that check to see the detected value.
	 */
	public static void loadStaticConfig()
	{		
		// Config file versions
		RESOURCE_VERSION = 2;
		ConnectionFactory.CONNECTION_FACTORY_VERSION = 1;	
		MARKET_CHECK_VERSION = 1;
		VENUE_CHECK_VERSION = 1;
		// Only a default. configUserApplicationSettings later replaces it with the user's saved
		// period and falls back to this value when none is stored.
		AutoupdateManager.AUTOUPDATE_PERIOD = 15000;
		
		// BASE
		BaseConfig.loadStaticConfig();
		
		// COMMON
		configCommon();
	}
	
	/**
	 * Loads the configuration that needs a context.
	 * 
	 * @param context
	 */
	public static void loadContextConfig(Context context)
	{
		Resources res = context.getResources();
		// The base class is configured first. Every step below may rely on what it prepares.
		BaseConfig.loadContextConfig(context);		
		
		BASE_URL = res.getString(R.string.base_url);
		
		// APP_ID and CURRENT_URL_ID receive the same resource value. isCFLApp, the Sobek callbacks
		// and TealiumManager all read APP_ID, so it must be set before loadAppConfigs and
		// configFromXml.
		APP_ID = CURRENT_URL_ID = res.getString(R.string.app_id);
		
		// Now that we know the current app_id, we can initialize the CarrierData module
		CarrierData.init(context);
		MediaIconFactory.init(context);
		
		// GeoLock
		configGeoLocation(context);
		
		// Load app configs
		loadAppConfigs(context);

		// Reads the "config" document that loadAppConfigs just fetched through ConfigLoader, so it
		// cannot move above that call.
		configFromXml(context);
		
		configNavigationDrawer();
		
		configLiveFeature(context);

		optimizeForDeviceMemory(context);
		
		// Placed after configFromXml because it reads YinzMenuActivity.NETWORK_MENU_CONFIG and
		// MENU_CONFIG_URL to decide whether to download the network menu.
		configYinzTabletActivity(context);
		
		// YinzFrag config
		configYinzFragment(context);		

		configAds(context); 
		
		// Applies saved user preferences over the defaults set earlier, such as the autoupdate
		// period from loadStaticConfig.
		configUserApplicationSettings(context);
		
		// Needs CarrierData.init from above, since it copies the carrier codes into the default
		// request parameters.
		configConnectionFactoryContext(context);
		
		initializeLocationState(context);
		
		configFonts(context.getAssets());
		
		// configFromXml has already set NOTIFICATIONS_ENABLED from the NotificationsEnabled
		// element, with BlackBerry 10 excluded. This override runs after it, so Amazon devices
		// stay off whatever the XML says.
		if (BaseConfig.isAmazonDevice())
			NOTIFICATIONS_ENABLED = false;		
		
		if (NOTIFICATIONS_ENABLED)
		{
			configNotificationSettings(context);
		}
		
		// AdobeManager.ADOBE_ENABLED and TealiumManager.TEALIUM_ENABLED are set in configFromXml,
		// so third-party setup must come after it.
		configThirdParties(context);
		

		try
		{
			// Any exception from Sobek setup is printed and swallowed here, so the remaining steps
			// still run.
			initSobekTracking(context);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		// LogoFactory is told whether APP_ID starts with "CFL".
		LogoFactory.init(context, isCFLApp());
		configStatsGroups(context);
	}
	

	/**
	 * Loads the app configs and league configs once.
	 * 
	 * @param context
	 */
	private static void loadAppConfigs(Context context)
	{
		// For example, a second loadContextConfig call finds loadedConfigs already true and
		// neither rebuilds the batches nor downloads again.
		if (!loadedConfigs)
		{
			loadedConfigs = true;

			// Prepare for loading
			APP_CONFIG_URL = context.getResources().getString(
					R.string.team_config_directory);
			LEAGUE_CONFIG_URL = context.getResources().getString(
					R.string.league_config_directory);
		
			// Prepare configuration files for download
			ArrayList<ConfigLoader.Batch> batches = new ArrayList<ConfigLoader.Batch>();
		
			// App-level configs
			ConfigLoader.Batch app_configs = new ConfigLoader.Batch(APP_CONFIG_URL,
					new ArrayList<String>(Arrays.asList("config",
							"live_config",							
							"team_config",							
							"scores_config",
							"audio_config",
							"problem_reporting_config",
							"home_config"
							)));
			
			// League-level configs
			ConfigLoader.Batch league_configs;
			// The league batch always includes adobe_config. Its team list depends on the APP_ID
			// prefix: an id starting with "CFL" loads cfl_teams, and any other id loads nfl_teams.
			if (isCFLApp())
			{
				league_configs = new ConfigLoader.Batch(LEAGUE_CONFIG_URL, 
						new ArrayList<String>(Arrays.asList("adobe_config", "cfl_teams")));
			}	
			else			
			{
				league_configs = new ConfigLoader.Batch(LEAGUE_CONFIG_URL, 
						new ArrayList<String>(Arrays.asList("adobe_config", "nfl_teams")));
			}
			
			batches.add(app_configs);
			batches.add(league_configs);
		
			// ConfigLoader must be given the batches before loadConfigs. After that, configFromXml
			// and configLiveFeature read the results by name.
			ConfigLoader.init(context, batches);
			
			ConfigLoader.loadConfigs();
		
		}
	}

	private static void optimizeForDeviceMemory(Context context)
	{
		long max_memory = BaseConfig.maxMemory();

		DLog.v("Configuring memory settings in Config: max found: " + max_memory);
		
		BitmapUtils.memoryCheck();

		// Set default image and thumb sizes
	
		int max_dim = 600;
		
		int max_thumb_dim = 400;

		
		
		// The tiers are checked from largest to smallest, and the first match wins. A device
		// passing only the 64000 check gets 800 for both sizes. One passing only the 32000 check
		// gets 400 for both. One passing none keeps 600 for images and 400 for thumbnails.
		if (BaseConfig.memoryGreaterThan(128000))
		{
			// Super high memory device
			max_dim = 800;
			max_thumb_dim = 800;
		}
		else if (BaseConfig.memoryGreaterThan(64000))
		{
			// High memory device
			max_dim = 800;
			max_thumb_dim = 800;
		}
		else if (BaseConfig.memoryGreaterThan(32000))
		{
			max_dim = 400;
			max_thumb_dim = 400;
		}
		
		ImageCache.setMaxImageSize(max_dim);
		ThumbnailCache.setMaxImageSize(max_thumb_dim);
	}

	
	
	private static void configNavigationDrawer()
	{
		NavigationDrawerMenu.RESOURCE_ID_CONFIG_FILE = R.raw.menu_config;
		NavigationDrawerMenu.RESOURCE_ID_LAYOUT_MENU_LIST_ITEM = R.layout.menu_list_item;
		NavigationDrawerMenu.RESOURCE_ID_LAYOUT_MENU_LIST_HEADER = R.layout.menu_list_header;
		NavigationDrawerMenu.RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER = R.layout.menu_list_divider;
		NavigationDrawerMenu.RESOURCE_ID_LAYOUT_MENU_LIST_SPONSOR = R.layout.menu_list_sponsor;
		NavigationDrawerMenu.RESOURCE_ID_LAYOUT_MENU_LIST_LOGO = R.layout.menu_list_logo;
		// Every row layout names its label and icon alike, so an icon fetched for any row is set by
		// the same id.
		NavigationDrawerMenu.RESOURCE_ID_MENU_LIST_ITEM_LABEL = NavigationDrawerMenu.RESOURCE_ID_MENU_LIST_HEADER_LABEL = R.id.menu_label;
		NavigationDrawerMenu.RESOURCE_ID_MENU_LIST_ITEM_ICON = NavigationDrawerMenu.RESOURCE_ID_MENU_LIST_HEADER_IMAGE = R.id.menu_icon;
		NavigationDrawerMenu.RESOURCE_ID_ITEM_BG_STATE = R.drawable.menu_item_background;
		NavigationDrawerMenu.RESOURCE_ID_ITEM_BG_SELECTED = R.color.menu_item_selected;
		NavigationDrawerMenu.RESOURCE_ID_SPONSOR_LOGO_VIEW = R.id.menu_sponsor_logo;
	}


	

	public static boolean isCFLApp()
	{
		// Throws NullPointerException if APP_ID is still unset, so it is only usable after
		// loadContextConfig has read the app_id resource.
		return APP_ID.startsWith("CFL");
	}
	
	/**
	 * Name of the private SharedPreferences file where the Sobek agent's key/value data is stored
	 * between runs.
	 */
	private static final String SOBEK_PREFS_FILE = "Sobek Agent Prefs File";

	public static void initSobekTracking(final Context context)
	{
		// SOBEK_TRACKING_ENABLED comes from the SobekTrackingEnabled element, so this is a no-op
		// until configFromXml has run.
		if (FencedCameraSelectionActivity.SOBEK_TRACKING_ENABLED)
		{
			DLog.v("SobekAgent1", "Calling initSobekTracking()");
			
			
			try
			{
				// The agent lives in a static field of FencedCameraSelectionActivity. It is
				// created only once, but startReporting below runs on every call whether the agent
				// is new or reused.
				if (FencedCameraSelectionActivity.sobekAgent == null)
				{
					DLog.v("SobekAgent1", "Sobek Agent Found null, retrieving new instance");
					
					// Create a new agent if none exists yet
					FencedCameraSelectionActivity.sobekAgent = SobekAgentFactory.newSobekAgent(new SobekAgentUserCallbacks()
					{
						
						// Returns the Context given to initSobekTracking as it is. The agent keeps
						// that Context for as long as the callbacks object lives.
						@Override
						public Context getApplicationContext()
						{
							return context;
						}

						@Override
						public String loadPersistentData(String key)
						{
							// Returns null when the key has never been stored.
							SharedPreferences prefs = context.getSharedPreferences(SOBEK_PREFS_FILE,
									Context.MODE_PRIVATE);

							// Retrieve the value from preferences
							return prefs.getString(key, null);
						}

						@Override
						public void storePersistentData(String key, String value)
						{

							// Retrieve the preferences object
							SharedPreferences prefs = context.getSharedPreferences(SOBEK_PREFS_FILE,
									Context.MODE_PRIVATE);

							// Store data in SharedPreferences and commit the changes
							SharedPreferences.Editor edit = prefs.edit();
							edit.putString(key, value);
							// commit writes synchronously, so the value is on disk before the
							// callback returns.
							edit.commit();

						}

						@Override
						public String getApplicationIdentifier()
						{

							// Reads the static field at call time, so the agent always sees the
							// current APP_ID.
							return APP_ID;
						}

						@Override
						public String getApplicationVersion()
						{
							String appVersion;
							try
							{
								PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
										0);
								appVersion = pInfo.versionName;
							}
							catch (PackageManager.NameNotFoundException e)
							{
								DLog.e("Error getting package name", e);
								// The agent receives an empty version rather than an exception
								// when the package lookup fails.
								appVersion = "";
							}
							return appVersion;
						}

						@Override
						public String getStorageDirectoryPath()
						{
							// Creates or reuses the app's "Sobek" directory and passes its path to
							// the agent.
							File dir = FileSystemUtils.getApplicationFileDirectory(context, "Sobek");
							return dir.getPath();
						}
					});

				}
				else
				{
					DLog.v("SobekAgent1", "Sobek Agent Found NOT null");
				}

				DLog.v("SobekAgent1", "Calling startReporting()");
				// Reporting is started with a 15-second interval on each call.
				FencedCameraSelectionActivity.sobekAgent.startReporting(15L, TimeUnit.SECONDS);

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
	}
	
	private static void configThirdParties(Context c)
	{		
		// Each service is set up only when configFromXml enabled it. When its element is absent,
		// the flag keeps whatever value it had before.
		if (AdobeManager.ADOBE_ENABLED)
			AdobeManager.init(c, APP_ID);
		if (TealiumManager.TEALIUM_ENABLED)
			TealiumManager.init(c);
	}
	
	private static void configCommon()
	{
		AdService.AD_SERVER_VERSION = "1.4.0";
		
		TwitterSettings.RESOURCE_ID_TWITTER_KEY = R.string.TWITTER_KEY;
		TwitterSettings.RESOURCE_ID_TWITTER_SECRET = R.string.TWITTER_SECRET;
		
		ListLoadingActivity.RESOURCE_ID_LIST = R.id.list;
		ListLoadingActivity.RESOURCE_LAYOUT = R.layout.list_loading_activity;

		ProgressSpinner.RESOURCE_ID_ANIMATION = R.anim.progress_spinner_spin;

		RadioService.RESOURCE_ID_URL = R.string.radio_stream_url;

		configAnalytics();

		configConnectionFactoryStatic();

		configSSLConnectionFactory();
		
		configListPickActivity();
		
		configLoadingActivity();
		
		configSectionPicker();

		
	}
	
	private static void configFromXml(Context context)
	{
		// Everything below reads the "config" document loaded in loadAppConfigs. Base, Ads,
		// GoogleAds, Logging, Print and SecondSplash are read without a hasChildWithName check.
		// The elements wrapped in hasChildWithName leave their fields unchanged when absent.
		Node node = ConfigLoader.retrieveConfig("config");
		
		Node baseNode = node.getChildWithName("Base");
		CANNED = baseNode.getBooleanAttributeWithName("canned");	
		CANNED_ID = baseNode.getAttributeWithName("canned_id");	
		SIMULATE_SLOW_NETWORK = baseNode.getBooleanAttributeWithName("simulateSlowNetwork");
		
		// An empty MenuConfig text gives length 0, which sets NETWORK_MENU_CONFIG to false and
		// skips the menu download in configYinzTabletActivity.
		MENU_CONFIG_URL = node.getTextForChild("MenuConfig");
		
		DLog.v("Menu url found: " + MENU_CONFIG_URL);
		
		// Menu
		YinzMenuActivity.NETWORK_MENU_CONFIG = MENU_CONFIG_URL.length() > 0;		
		
		BitmapUtils.MEMORY_DEBUG = node.getBooleanChildWithName("MemoryDebug");
		
		// Side menu
		YinzMenuActivity.SIDE_MENU_MODE = node.getBooleanChildWithName("SideMenu");
		// The same SideMenu element drives both the menu activity and the universal activity, so
		// the two stay in agreement.
		YinzUniversalActivity.HAS_SIDE_MENU = node.getBooleanChildWithName("SideMenu");

		
		// Screen transitions are suppressed exactly when side-menu mode is on.
		YinzMenuActivity.SUPPRESS_TRANSITIONS = YinzMenuActivity.SIDE_MENU_MODE;
		
		// Ads
		Node adsNode = node.getChildWithName("Ads");
		YinzMenuActivity.ADS_ENABLED = adsNode.getBooleanAttributeWithName("enabled");
		// DYNAMIC_ADS_ENABLED is only written when ads are enabled. Otherwise it keeps its earlier
		// value. STATIC_ADS below is written in every case.
		if (YinzMenuActivity.ADS_ENABLED)
		{
			YinzMenuActivity.DYNAMIC_ADS_ENABLED = !adsNode.getBooleanAttributeWithName("static");
		}
		
		AdService.STATIC_ADS = adsNode.getBooleanAttributeWithName("static");
		// The factor attribute is read with 1 passed as the fallback.
		AdService.FREQUENCY_FACTOR = adsNode.getIntAttributeWithName("factor", 1);	

		Node gAdsNode = node.getChildWithName("GoogleAds");
		YinzMenuActivity.GOOGLE_ADS_TESTING = gAdsNode.getBooleanAttributeWithName("testing");
		
		// Other switches
		
		IN_VENUE_DIAGNOSTICS = node.getBooleanChildWithName("Diagnostics");
		RTSPX_STREAMING = node.getBooleanChildWithName("RTSPXStreaming");
		
		// Logging
		Node loggingNode = node.getChildWithName("Logging");
		// Logging settings take effect for every DLog call made after this point.
		DLog.LOGGING = loggingNode.getBooleanAttributeWithName("enabled");
		DLog.TAG = loggingNode.getAttributeWithName("tag");
		
		// Print
		Node printNode = node.getChildWithName("Print");
		// Each attribute of the Print element controls debug printing in a different subsystem:
		// XML parsing, request URLs and analytics.
		NodeFactory.PRINT_XML = printNode.getBooleanAttributeWithName("xml");
		ConnectionFactory.PRINT_URLS = printNode.getBooleanAttributeWithName("urls");
		AnalyticsManager.LOGGING = printNode.getBooleanAttributeWithName("analytics");
		
		// Notifications
		NOTIFICATIONS_ENABLED = node.getBooleanChildWithName("NotificationsEnabled") && !BaseConfig.isBB10;
		
		
		// The elements from here on are optional and each is applied only when present.
		if (node.hasChildWithName("OSVersionReporting"))
		{
			ConnectionFactory.USE_OS_PARAM = node.getBooleanChildWithName("OSVersionReporting");
		}
		
		if (node.hasChildWithName("NavToggleMod")) {
			NavigationMenu.TOGGLE_MODIFIED = node.getBooleanChildWithName("NavToggleMod");
		}
		
		if (node.hasChildWithName("Verizon"))
		{
			// Only the club attribute of the Verizon element is read.
			VZW_SPONSORED_CLUB = node.getChildWithName("Verizon").getBooleanAttributeWithName("club");
		}	
			
		if (node.hasChildWithName("MDNCollection"))
		{
			MDN_COLLECTION = node.getBooleanChildWithName("MDNCollection");
		}	
		
		
		// TealiumManager reuses this app's APP_ID and takes its account and profile from child
		// text elements.
		if (node.hasChildWithName("Tealium"))
		{
			Node tealium = node.getChildWithName("Tealium");
			TealiumManager.TEALIUM_ENABLED = tealium.getBooleanAttributeWithName("Enabled");

			TealiumManager.APP_ID = APP_ID;
			TealiumManager.ACCOUNT_ID = tealium.getTextForChild("AccountId");
			TealiumManager.PROFILE_ID = tealium.getTextForChild("ProfileId");
			TealiumManager.RESOURCE_ID_TEALIUM_CONFIG = R.raw.tealium_config;
		}
		
		if (node.hasChildWithName("ExclusiveCarrier"))
		{
			Node carrier = node.getChildWithName("ExclusiveCarrier");
			EXCLUSIVE_CARRIER_ENABLED = carrier.getBooleanAttributeWithName("Enabled");
			String carrier_str = carrier.getAttributeWithName("Carrier");
			// The Carrier attribute text is converted to a WirelessCarrier value by CarrierData.
			EXCLUSIVE_CARRIER = CarrierData.WirelessCarrier.fromString(carrier_str);
			EXCLUSIVE_CARRIER_BADGE_URL = carrier.getAttributeWithName("BadgeUrl");
		}

		IN_MARKET_SPONSOR = node.getBooleanChildWithName("InMarketSponsor");			
		
		if (node.hasChildWithName("ServerGeoReporting"))
		{
			Node n = node.getChildWithName("ServerGeoReporting");
			SERVER_GEO_REPORTING_ENABLED = n.getBooleanAttributeWithName("Enabled");
			
			// Whenever the ServerGeoReporting element is present, the 4G venue check is switched
			// off, whatever its attributes say.
			MODE_4G_VENUE_CHECK = false;

			// VENUE_HAS_4G keeps its previous value unless the attribute exists.
			if (n.hasAttributeWithName("VenueHas4G"))
			{
				VENUE_HAS_4G = n.getBooleanAttributeWithName("VenueHas4G");
			}
			
			LoadingActivity.DEBUG_4G = n.getBooleanAttributeWithName("Debug");
			if (LoadingActivity.DEBUG_4G)
			{
				// Debug coordinates are parsed with Double.parseDouble. A malformed value throws
				// NumberFormatException, which nothing in this class catches.
				LoadingActivity.IN_VENUE_CENTER_LAT = Double.parseDouble(n.getAttributeWithName("Lat_debug"));
				LoadingActivity.IN_VENUE_CENTER_LONG = Double.parseDouble(n.getAttributeWithName("Long_debug"));
			}
			
			AdService.LOCATION_ADS_ENABLED = n.getBooleanAttributeWithName("GeoFencedAds");
		}
		
		
		//YCMenu
		if (node.hasChildWithName("RadioTitlebar"))
		{
			Node n = node.getChildWithName("RadioTitlebar");
			YinzMenuActivity.has_titlebar_radio = n.getBooleanAttributeWithName("Enabled");
			YinzMenuActivity.RADIO_ANIM_PULSE = n.getBooleanAttributeWithName("Pulse");
			// radioScreens is static and survives repeated calls, so the contains check keeps each
			// screen name from being added twice.
			for (Node screen : n.getChildrenWithName("Screen"))
			{
				if (!YinzMenuActivity.radioScreens.contains(screen.text))
				{
					YinzMenuActivity.radioScreens.add(screen.text);
				}
			}
		}

		if (node.hasChildWithName("Gimbal"))
		{
			Node gimbal = node.getChildWithName("Gimbal");
			GimbalManager.GIMBAL_ENABLED = gimbal.getBooleanAttributeWithName("Enabled");
			GimbalManager.HIDE_OPT_IN_MESSAGE = gimbal.getBooleanAttributeWithName("HideOptInMessage");
		}
 		
		BYPASS_ENABLED = node.getBooleanChildWithName("BypassEnabled");
		DLog.v("Bypass", "Bypass Enabled: " + BYPASS_ENABLED);
		// Ticketmaster
		
		TICKETMASTER_ENABLED = node.getBooleanChildWithName("TicketmasterEnabled");
		
		
		if (node.getBooleanChildWithName("VenueDebug"))
		{
			// Adds a header carrying the app_id resource value to the default headers of every
			// connection made from now on.
			ConnectionFactory.DEFAULT_HEADERS.put("X-BelraVel-Venue", context.getResources().getString(R.string.app_id));
		}
		
		
		   // Set Sobek Enabled
        FencedCameraSelectionActivity.SOBEK_TRACKING_ENABLED = node.getBooleanChildWithName("SobekTrackingEnabled");
		

        node.getChildWithName("HeadlinePhotos");
        
		// Second splash 
		Node secondNode = node.getChildWithName("SecondSplash");
		YinzUniversalActivity.SECONDSPLASH_ENABLED = secondNode.getBooleanAttributeWithName("Enabled");
		YinzUniversalActivity.SECONDSPLASH_CONFIG = secondNode.getAttributeWithName("ConfigUrl");

		// The splash duration changes only when the second splash is enabled. Otherwise it keeps
		// its earlier value.
		if (YinzUniversalActivity.SECONDSPLASH_ENABLED)
			YinzUniversalActivity.SPLASH_DURATION = 1500;
		
		
		// Adobe
		if (node.hasChildWithName("AdobeAnalytics"))
		{
			// The sections config resource id is assigned only when the AdobeAnalytics element
			// exists, together with the enabled flag.
			AdobeManager.ADOBE_ENABLED = node.getChildWithName("AdobeAnalytics").getBooleanAttributeWithName("Enabled");
			AdobeManager.RESOURCE_ID_ADOBE_SECTIONS_CONFIG = R.raw.adobe_config;
		}
	}
	
	
	private static void configAnalytics() {
		// BASE
		AnalyticsManager.RES_STRING_APP_ID = R.string.analytics_app_name;
		AnalyticsManager.RES_STRING_APP_VERSION = 0;
		AnalyticsManager.RES_STRING_URL_REPORT = R.string.analytics_url_report;
		AnalyticsManager.RES_STRING_GAN_ID = R.string.analytics_google_analytics_id;
		AnalyticsManager.REPORT_VERSION = "6";
		AnalyticsManager.CLIENT_ANALYTICS_VERSION = "6";
				
	}
	 
	private static void configLoadingActivity()
	{
		LoadingActivity.RESOURCE_ID_REFRESH_ICON = R.drawable.icon_refresh;
		LoadingActivity.RESOURCE_ID_AUTOREFRESH_ANIMATION = R.anim.autorefresh_icon_spin;
		LoadingActivity.RESOURCE_ID_AUTOREFRESH_ICON = R.drawable.icon_autorefresh;
	}

	private static void configConnectionFactoryContext(Context context)
	{		
		Resources res = context.getResources();
		// These default parameters are attached to requests built by ConnectionFactory, so every
		// call sends the XML version, app version, carrier and screen size.
		ConnectionFactory.DEFAULT_PARAMETERS.put("version", res.getString(R.string.url_parameter_xml_version));
		try
		{
			ConnectionFactory.DEFAULT_PARAMETERS.put("app_version", context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			DLog.e("Error getting package version", e);
			// On lookup failure the parameter is still present, but with an empty value.
			ConnectionFactory.DEFAULT_PARAMETERS.put("app_version", "");
		}
		ConnectionFactory.DEFAULT_PARAMETERS.put("application", res.getString(R.string.url_parameter_app));

		// Valid only because CarrierData.init ran earlier in loadContextConfig.
		ConnectionFactory.DEFAULT_PARAMETERS.put("mnc", CarrierData.getMNC());
		ConnectionFactory.DEFAULT_PARAMETERS.put("mcc", CarrierData.getMCC());
		ConnectionFactory.DEFAULT_PARAMETERS.put("carrier", CarrierData.getCarrierString());

		// Uses the display size BaseConfig holds when this runs.
		ConnectionFactory.DEFAULT_PARAMETERS.put("width", String.valueOf(BaseConfig.DISPLAY_WIDTH));
		ConnectionFactory.DEFAULT_PARAMETERS.put("height", String.valueOf(BaseConfig.DISPLAY_HEIGHT));

	}
	
	/**
	 * Returns null in every case. Its only effect is setting initializedLocation on the first
	 * call.
	 */
	private static Location initializeLocationState(Context context)
	{
		Location gps = null;	// Location fix from GPS
		
		if (!initializedLocation)
		{
			
			initializedLocation = true;
			
		}
	
		return gps;
	}

	private static void configConnectionFactoryStatic()
	{
		try
		{
			String os_name = System.getProperty("os.name");
			
			// If the os.name property is missing, equals throws, the exception is printed, and
			// isBB10 keeps its previous value.
			isBB10 = os_name.equals("qnx");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		
		// These two parameters are fixed for the whole process, unlike the Context-derived ones
		// added later.
		ConnectionFactory.DEFAULT_PARAMETERS.put("os", "Android");
		ConnectionFactory.DEFAULT_PARAMETERS.put("ff", "mobile");
	}

	private static void configSSLConnectionFactory()
	{
		SSLConnectionFactory.CERTIFICATE_FILE_PATH = "android.resource://com.belravel.nfl.buccaneers/raw/SSLcertificate";
		SSLConnectionFactory.CERTIFICATE_PASSWORD = "";
	}
	 
	
	// Push notifications are off by default
    public static boolean NOTIFICATIONS_ENABLED = false;
    

	/**
	 * Called from loadContextConfig only when NOTIFICATIONS_ENABLED is still true after the Amazon
	 * check.
	 */
	public static void configNotificationSettings(Context c)
	{

		BetterC2DMManager.init(c);
	}
	
	public static void configADM(Context c)
	{


	}



	private static void configYinzFragment(final Context context)
	{
		// getDimension returns pixels as a float, and the cast truncates them. For example, 320.6
		// becomes 320.
		YinzFragment.BANNER_AD_WIDTH = (int) context.getResources().getDimension(R.dimen.banner_ad_width);
		YinzFragment.AD_WEB_ANALYTICS_RES_MAJOR_STRING = context.getResources().getString(R.string.analytics_res_major_ad_web);	
	    YinzFragment.AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING = context.getResources().getString(R.string.analytics_res_major_ad_banner);	
		YinzFragment.RESOURCE_ID_AD_FRAME = R.id.yinz_fragment_ad_frame;
		YinzFragment.RESOURCE_ID_AD_IMAGE_VIEW =  R.id.yinz_fragment_ad_view;
		YinzFragment.RESOURCE_ID_SPONSOR_IMAGE = R.id.fragment_sponsor_header;
		YinzFragment.FRAGMENT_CHILD_FRAME = R.id.fragment_child_content_frame;

	
		// Analytics ids
		YinzFragment.RESOURCE_ID_WEB_AD_VIEW = R.id.web_ad_view;
		YinzFragment.RESOURCE_ID_SPONSOR_IMAGE = R.id.fragment_sponsor_header;
		
		
		YinzFragment.RESOURCE_STRING_EVENT_MINOR_AD = context.getResources().getString(R.string.analytics_event_minor_ad);
		YinzFragment.RESOURCE_STRING_RESOURCE_MAJOR_AD = context.getResources().getString(R.string.analytics_res_major_ad);

	}

	private static void configYinzTabletActivity(final Context context)
	{
		// The listener is stored on YinzFragment, so it handles media ad clicks from every
		// fragment. Only YOUTUBE ads do anything here, and other types are ignored.
		YinzFragment.adMediaListener = new AdService.AdMediaListener()
		{
			@Override
			public void onMediaAdClicked(DynamicAd ad)
			{		
				if (ad.type == AdData.Type.YOUTUBE)
				{										
					try
					{
						if (OmnitureManager.OMNITURE_ENABLED)
						{
							String url = "http://www.youtube.com/v/" + ad.url + "?modestbranding=1&autoplay=1&rel=0&iv_load_policy=3&version=3&fmt=34";
							OmnitureManager.reportLinkClicked(url);						
						}
						
						// Open external YouTube app
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + ad.url + "?fs=1&autoplay=1"));
						// The Context may not be an Activity. On Android, starting an activity
						// from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
					catch (ActivityNotFoundException ex)
					{															
						// Reached when no installed app handles the vnd.youtube scheme. The same
						// video is then opened by its web URL in any app that can view it.
						String url = "http://www.youtube.com/v/" + ad.url + "?modestbranding=1&autoplay=1&rel=0&iv_load_policy=3&version=3&fmt=34";						
						if (OmnitureManager.OMNITURE_ENABLED)
						{
							OmnitureManager.reportLinkClicked(url);							
						}
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

					}														
				}

			}

			// Maps the ad type to an analytics resource string. Any type other than AUDIO, VIDEO
			// or YOUTUBE gets the video string.
			private String getResourceId(Context context, DynamicAd ad)
			{						
				Resources res = context.getResources();
				switch (ad.type)
				{
				case AUDIO:
					return res.getString(R.string.analytics_res_major_ad_audio);

				case VIDEO:
					return res.getString(R.string.analytics_res_major_ad_video);

				case YOUTUBE:
					return res.getString(R.string.analytics_res_major_ad_youtube);

				default:
					return res.getString(R.string.analytics_res_major_ad_video);
				}
			}

		};

		YinzUniversalActivity.RESOURCE_ID_REFRESH_ICON = R.drawable.icon_refresh;
		YinzUniversalActivity.RESOURCE_ID_AUTOREFRESH_ICON = R.drawable.icon_autorefresh;
		YinzUniversalActivity.RESOURCE_ID_AUTOREFRESH_ANIMATION = R.anim.autorefresh_icon_spin;
		YinzUniversalActivity.USE_FRAME_ANIMATION_SPINNER = false;
		YinzUniversalActivity.RESOURCE_ID_SPINNER_FRAME = R.id.yinz_tablet_activity_spinner_frame;
		YinzUniversalActivity.RESOURCE_ID_SPINNER = R.id.yinz_tablet_activity_spinner;
		YinzUniversalActivity.RESOURCE_ID_SPLASH = R.id.yinz_tablet_activity_splash;
		
		YinzUniversalActivity.RESOURCE_ID_SECONDSPLASH = R.id.yinz_tablet_activity_secondsplash;
		
		YinzUniversalActivity.RESOURCE_ID_ANIMATION_FADE_IN = ResourceCache
					.retrieveAnimationResourceId(context, "splash_fade_in");
		
		YinzUniversalActivity.RESOURCE_ID_ANIMATION_FADE_OUT = ResourceCache
					.retrieveAnimationResourceId(context, "splash_fade_out");


		// Resolves navigation menu entries to intents
		YinzUniversalActivity.INTENT_RESOLVER = new YinzMenuActivity.NavigationMenuIntentResolver()
		{

			// Returns null when no case applies, so callers must handle a null intent.
			@Override
			public Intent intentForEntry(Context context,
					NavigationMenuEntry entry)
			{				
				Intent i = null;
				if (entry.url != null)
				{
					YCUrl ycUrl = new YCUrl(entry.url);
					// A YC link is resolved without being launched, and the result is returned
					// before the type switch is reached.
					if (ycUrl.isYCLink())						
						return YCUrlResolver.resolveUrl(ycUrl, context, YCUrlResolver.LaunchType.DO_NOT_LAUNCH);
				}
			
				
				switch (entry.type)
				{
				// SCHEDULE entries fall through to APP_DL_LAUNCH and are opened as a launch intent
				// for a named package. On Android that lookup returns null if the package is not
				// installed.
				case SCHEDULE:
				case APP_DL_LAUNCH:
					DLog.v("Package name: " + entry.app_launch_package_name);
					i = context.getPackageManager().getLaunchIntentForPackage(
							entry.app_launch_package_name);
					break;
				// BROWSER entries open their URL with ACTION_VIEW after an optional click report.
				case BROWSER:			
					if (OmnitureManager.OMNITURE_ENABLED)
						OmnitureManager.reportLinkClicked(entry.url);					

					i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(entry.url));

					break;
				default:
					break;
				}
				return i;
			}

		};

		// The menu download happens only when configFromXml found a MenuConfig URL, and
		// updatedMenu keeps it to one download per process.
		if (YinzMenuActivity.NETWORK_MENU_CONFIG && !updatedMenu)
		{
			updatedMenu = true;
			loadMenuConfig(context);
		}
	}

	private static void configListPickActivity()
	{

	}

	private static void configUserApplicationSettings(final Context context)
	{
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = context.getSharedPreferences(ApplicationSettingsActivity.APP_SETTINGS_PREF_FILENAME, 0);
		// Each stored preference overrides the current value. Without one, the period stays as
		// loadStaticConfig set it, and the text size falls back to NewsActivity's default.
		AutoupdateManager.AUTOUPDATE_PERIOD = prefs.getLong(ApplicationSettingsActivity.PREFERENCE_AUTOREFRESH_PERIOD, AutoupdateManager.AUTOUPDATE_PERIOD);
		NewsActivity.ARTICLE_TEXT_SIZE = prefs.getInt(ApplicationSettingsActivity.PREFERENCE_ARTICLE_TEXT_SIZE, NewsActivity.DEFAULT_ARTICLE_TEXT_SIZE);
	}


	private static void configSectionPicker()
	{
		
		
	}

	private static void configNavigationMenu(final Context context)
	{
		
	}

	private static void loadMenuConfig(final Context context)
	{
		// The request runs on a new background thread so startup is not blocked. Nothing waits for
		// the thread or reads its result here.
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				loadMenuConfigSync(MENU_CONFIG_URL, context);
				
			}
			
		}).start();
		
		
	}

	private static void loadMenuConfigSync(String url, final Context context)
	{					
		// The URL is the MenuConfig value from configFromXml, which is non-empty whenever this
		// path is taken.
		Connection connection = ConnectionFactory.getConnection(url,
				ConnectionFactory.RequestMethod.GET, null, null, null, true);
		
		// When the download is not valid the preferences are left untouched, so any menu saved
		// earlier stays in place.
		if (connection.dataValid)
		{
			// Store in Shared Preferences for later use
			DLog.v("Netowrk menu loading: Data is valid, storing to prefs");
			SharedPreferences prefs = context.getSharedPreferences(
					"Navigation Menu Prefs File",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			
			// The menu is saved as raw text under a fixed key in the "Navigation Menu Prefs File"
			// preferences.
			edit.putString("Navigation Menu Prefs Menu Config", new String(connection.data));
			edit.commit();
			
		}
	}
	
	private static void configLiveFeature(Context context) {
		ConfigLoader.retrieveConfig("live_config");
	}
	
	
	private static void configStatsGroups(Context context)
	{

	}

	private static void configAds(Context context)
	{
		AdService.AD_SERVER_BASE_URL = context.getResources().getString(R.string.ad_server_url);
		// The ad server gets the same app_id resource that APP_ID was read from.
		AdService.PARAM_VALUE_APP_ID = context.getResources().getString(R.string.app_id);
		AdService.PARAM_VALUE_APP_VERSION = "";

		// Preload
		AdService.loadService(context, 0);
	
		// These are the same analytics strings YinzFragment receives in configYinzFragment, here
		// given to YinzMenuActivity.
		YinzMenuActivity.RESOURCE_STRING_EVENT_MINOR_AD = context.getResources().getString(R.string.analytics_event_minor_ad);
		YinzMenuActivity.RESOURCE_STRING_RESOURCE_MAJOR_AD = context.getResources().getString(R.string.analytics_res_major_ad);
	
		YinzMenuActivity.RESOURCE_STRING_GOOGLE_DOUBLECLICK_AD_UNIT_ID = context.getResources().getString(R.string.google_doubleclick_ad_unit_id);
	}
	
	private static void configFonts(AssetManager assets)
	{
		// Every FontService slot gets its own Typeface loaded from assets. Each title slot,
		// regular, bold, italic and bold italic, uses the same EndzoneSans face.
		Typeface primaryBoldTypeface = Typeface.create(Typeface.createFromAsset(
				assets, "fonts/Roboto-Bold.ttf"), Typeface.NORMAL);
		FontService.setPrimaryBold(primaryBoldTypeface);
		
		// The italic slot uses the regular face
		Typeface primaryItalicTypeface = Typeface.create(Typeface.createFromAsset(
				assets, "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);
		FontService.setPrimaryItalic(primaryItalicTypeface);
		
		Typeface primaryBoldItalicTypeface = Typeface.create(Typeface.createFromAsset(
				assets, "fonts/Roboto-Bold.ttf"), Typeface.NORMAL);
		FontService.setPrimaryBoldItalic(primaryBoldItalicTypeface);
		
		Typeface primaryRegularTypeface = Typeface.create(Typeface.createFromAsset(
				assets, "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);
		FontService.setPrimaryRegular(primaryRegularTypeface);
		
		Typeface titleBoldTypeface = Typeface.create(Typeface.createFromAsset(
				assets, "fonts/EndzoneSans-Light.otf"), Typeface.NORMAL);
		FontService.setTitleBold(titleBoldTypeface);
		
		Typeface titleItalicTypeface = Typeface.create(Typeface.createFromAsset(
				assets, "fonts/EndzoneSans-Light.otf"), Typeface.NORMAL);
		FontService.setTitleItalic(titleItalicTypeface);
		
		Typeface titleBoldItalicTypeface = Typeface.create(Typeface.createFromAsset(
				assets, "fonts/EndzoneSans-Light.otf"), Typeface.NORMAL);
		FontService.setTitleBoldItalic(titleBoldItalicTypeface);
		
		Typeface titleRegularTypeface = Typeface.create(Typeface.createFromAsset(
				assets, "fonts/EndzoneSans-Light.otf"), Typeface.NORMAL);
		FontService.setTitleRegular(titleRegularTypeface);

		// FontTextView and FontButton share one styleable array. The ATTR_ values below are
		// indexes into that array.
		FontTextView.ATTRS = FontButton.ATTRS = R.styleable.FontTextView;
		FontTextView.ATTR_TEXT_STYLE = 0;
		FontButton.ATTR_TEXT_STYLE = 0;
		
		FontTextView.ATTR_USE_TYPE = 1;
	}
	
	private static void configGeoLocation(Context context)
	{
		// Use the yinz_node_base_url resource if present, otherwise the base url
		String base_url;
		int yinz_node_base_url_res = ResourceCache
		.retrieveStringResourceId(context, "yinz_node_base_url");
		// A positive id means the yinz_node_base_url resource exists. For example, without it both
		// check URLs become BASE_URL followed by "/Home/YinzNode".
		if (yinz_node_base_url_res > 0)
		{
			base_url = context.getResources().getString(yinz_node_base_url_res);
		} 
		else
		{
			base_url = BASE_URL;
		}

		// Depends on BASE_URL, which loadContextConfig sets before calling this method.
		GeoFencedVenueActivity.LOC_CHECK_URL = base_url + "/Home/YinzNode";
		
		YinzMenuActivity.LOC_CHECK_URL = base_url + "/Home/YinzNode";
		
		// The location managers are set up only after the check URLs are in place.
		YinzLocationManager.init(context);
		YinzGeoDispatcher.init(context);
		
	}
	
	private static void configTimeFuse(Context context)
	{
		// Takes CANNED_ID from the Base element, so configFromXml must have run before this.
		TimeFuse.id = CANNED_ID;
		TimeFuse.time_fuse_url = context.getResources().getString(R.string.time_fuse_url);
		// Called after the id and URL are assigned, so the fuse starts with both values set.
		TimeFuse.initializeTimeFuse(context);
	}

	private static void configDepthChart()
	{
		
	}
}
