/*
 * Builds and sends analytics hits through the ADMS measurement libraries for screens, shares,
 * login and video playback. configureAppMeasurement must run first: it configures the library,
 * loads the app version, connectivity service, app label and stored account hash, then raises the
 * flag that every report except reportLogout checks, directly or via reportScreen. Screen reports
 * fill a cleared shared instance through getBaseMeasurementObject, add their own variables and end
 * in reportScreen, which builds the page name and hierarchy, adds the network type and tracks.
 * Event-only reports start from a cleared instance without base variables. The account hash
 * persists in a private preferences file.
 */
package com.belravel.common.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.mediameasurement.ADMS_MediaMeasurement;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.DLog;

import java.security.MessageDigest;
import java.util.Formatter;
import java.util.Hashtable;
import java.util.Locale;

public class OmnitureManager {
	/**
	 * Section texts become colon-separated page-name segments and pipe-separated hierarchy levels
	 * in reportScreen.
	 */
	public static final String SECTION_HOME = "home";
	public static final String SECTION_SPLASH = "splash";
	public static final String SECTION_MENU = "menu";
	public static final String SECTION_MATCH_CENTRE = "match centre";
	public static final String SECTION_PLAYER = "player";
	public static final String SECTION_SETTINGS = "settings";
	public static final String SECTION_NEWS = "news";
	public static final String SECTION_ARTICLE = "article";
	public static final String SECTION_TWITTER = "twitter";
	public static final String SECTION_TWEET = "tweet";
	public static final String SECTION_FANTASY = "fantasy";
	public static final String SECTION_VIDEO = "video";
	public static final String SECTION_SUBSCRIPTION = "subscription";
	public static final String SECTION_LOGGED_IN = "logged in";
	public static final String SECTION_PLAYBACK = "playback screen";
	public static final String SECTION_PHOTO = "photo";
	public static final String SECTION_GALLERY = "gallery";
	public static final String SECTION_LADDER = "ladder";
	public static final String SECTION_HOLDEN_CUP = "holden cup";
	public static final String SECTION_AUCKLAND_9S = "auckland 9s";
	public static final String SECTION_DRAW = "draw";
	public static final String SECTION_TEAMS = "teams";
	public static final String SECTION_TEAM = "team";
	public static final String SECTION_STATISTIC = "statistic";
	public static final String SECTION_FULL_SQUAD = "full squad";
	public static final String SECTION_DRAWLIST = "draw list";
	public static final String SECTION_CALENDAR = "calendar";
	public static final String SECTION_PLAYER_STATISTICS = "player statistics";
	public static final String SECTION_ROSTER = "roster";
	public static final String SECTION_LIVE_FULL_SCREEN = "live full screen";
	/**
	 * The leading semicolon leaves an empty first field ahead of the name when the value is split
	 * on semicolons.
	 */
	public static final String SUBSCRIPTION_TYPE_ANNUAL = ";annual subscription";
	public static final String SUBSCRIPTION_TYPE_MONTHLY = ";monthly subscription";
	
	/**
	 * Report suite id and server handed to configureMeasurement; they must be assigned before
	 * configureAppMeasurement runs, as it reads them only then.
	 */
	public static String TRACKING_RSID;
	public static String TRACKING_SERVER;
	public static boolean OMNITURE_ENABLED = false;
	/**
	 * Gate for every tracking path; it is set true only at the end of a successful
	 * configureAppMeasurement, after CLUB_NAME, connManager and mediaMeasurement are assigned, so
	 * code behind it can dereference them.
	 */
	private static boolean CONFIGURATION_DONE = false;
	
	public static enum SHARE_TYPE{FACEBOOK, TWITTER, EMAIL};

	/**
	 * Read once when the class loads; sent as variable 22 on every base hit.
	 */
	private static final String OS_VERSION = Build.VERSION.RELEASE;
	/**
	 * Set by configureAppMeasurement from the package's versionName, or "0" when the package
	 * lookup fails.
	 */
	private static String APP_VERSION;
	
	/**
	 * SHA-1 hex of the logged-in account, or empty when logged out; loaded from preferences at
	 * configure time, replaced by reportLogin, cleared by reportLogout, and sent as evar 74 by the
	 * activity calls and several subscriber reports.
	 */
	public static String TELSTRA_ACCOUNT_HASH = "";
	/**
	 * The application label; its prefix selects variable 3 and the app section in
	 * getBaseMeasurementObject.
	 */
	private static String CLUB_NAME;

	/**
	 * Single media tracker used by the video methods; its milestone flags are switched by the live
	 * video start and stop events.
	 */
	private static ADMS_MediaMeasurement mediaMeasurement;
	
	/**
	 * Queried by reportScreen on each screen hit to choose between wifi and cell.
	 */
	private static ConnectivityManager connManager;
	
	/**
	 * Returns true only when every step succeeds; any exception is logged and gives false without
	 * raising the flag, so later reports stay silent. Steps before the failing one still take
	 * effect, so the account hash or app version may already be loaded.
	 */
	public static boolean configureAppMeasurement(Activity activity){
		try{
			ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
			measurement.configureMeasurement(TRACKING_RSID, TRACKING_SERVER);
			measurement.setOfflineTrackingEnabled(false);
			try {
				// Flags 0 requests the plain package info; a missing package falls back to version
				// "0" instead of failing configuration.
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				APP_VERSION = pInfo.versionName;
			}
			catch(PackageManager.NameNotFoundException e) {
				DLog.e("Error determining app version", e);
				APP_VERSION = "0";
			}
			
			 connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A label declared without a resource leaves labelRes at 0, and the lookup then throws
			// into the outer catch, failing configuration.
			CLUB_NAME = activity.getString(activity.getApplicationInfo().labelRes);
			
			// Loads the stored account hash before the flag is raised, so the first activity hit
			// already carries it.
			retrieveAccount(activity);
			
			// Maps the media library's context data keys onto the listed report variables and
			// events; the table is handed to the media tracker below.
			Hashtable<String,Object> contextDataMapping = new Hashtable<String,Object>();
			contextDataMapping.put("a.media.name","eVar61,prop61");
			contextDataMapping.put("a.media.segment","eVar62");
			contextDataMapping.put("a.contentType","eVar63");
			contextDataMapping.put("a.media.timePlayed","event63");
			contextDataMapping.put("a.media.view","event61");
			contextDataMapping.put("a.media.segmentView","event64");
			contextDataMapping.put("a.media.complete","event62");
			
			mediaMeasurement = ADMS_MediaMeasurement.sharedInstance();
			mediaMeasurement.contextDataMapping = contextDataMapping;
			// Percentage milestones 25, 50 and 75 segment ordinary videos; the offset list, ten
			// steps of 1200 from 1200 to 12000, starts disabled and is switched on only between
			// the live video start and stop events.
			mediaMeasurement.trackMilestones = "25,50,75";
			mediaMeasurement.segmentByMilestones = true;
			mediaMeasurement.trackOffsetMilestones = "1200, 2400, 3600, 4800, 6000, 7200, 8400, 9600, 10800, 12000";
			mediaMeasurement.segmentByOffsetMilestones = false;
			
			// Raised last so that no report can see partly assigned fields.
			CONFIGURATION_DONE = true;
		}
		catch(Exception e){
			DLog.e("Error configuring Omniture measurement", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Runs on a new thread per call so the caller returns at once; the flag is checked when the
	 * thread runs, not when the method is called. The current account hash is put in evar 74 on
	 * the shared instance before the activity starts.
	 */
	public static void startActivity(final Activity activity)
	{
        new Thread()
    	{
    		public void run()
    		{
    			if(CONFIGURATION_DONE)
    			{
    				ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(activity);
    				measurement.setEvar(74, TELSTRA_ACCOUNT_HASH);
    				measurement.startActivity(activity);
    			}
    		} 
    	}.start();
	}

	/**
	 * Mirrors startActivity on its own thread, again resending the current account hash before
	 * stopping.
	 */
	public static void stopActivity()
	{
        new Thread()
    	{
    		public void run()
    		{
    			if(CONFIGURATION_DONE)
    			{
    				ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
    				measurement.setEvar(74, TELSTRA_ACCOUNT_HASH);
    				measurement.stopActivity();
    			}
    		} 
    	}.start();
	}
	
	/**
	 * Overloads taking a subscriber flag tag the hit accordingly; the flagless ones go through the
	 * private reportScreen, which always tags non-subscriber.
	 */
	public static void reportSplashScreen(boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_SPLASH, "", "", "event1");
		}	
	}
	
	public static void reportSplashScreen()
	{
		reportScreen(SECTION_SPLASH, "", "", "event1");
	}
	
	public static void reportMenu()
	{
		reportScreen(SECTION_MENU, "", "", "event1");
	}
	
	public static void reportMenu(boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_MENU, "", "", "event1");
		}	
	}
	
	/**
	 * Gives a page name such as "BM:X:match centre:home:scores", X being variable 3 and scores the
	 * landing page.
	 */
	public static void reportHome(String landingPage)
	{
		reportScreen(SECTION_MATCH_CENTRE, SECTION_HOME, landingPage, "event1");
	}
	
	public static void reportHome(String landingPage, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_MATCH_CENTRE, SECTION_HOME, landingPage, "event1");
		}
	}
	
	/**
	 * The game state fills the app-section slot and the tab the landing slot; the match name set
	 * as variable 25 beforehand survives, since reportScreen only adds to the instance.
	 */
	public static void reportMatchCentre(String tab, String matchName, String gameState, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			measurement.setEvar(25, matchName);
			measurement.setProp(25, matchName);
			reportScreen(measurement, SECTION_MATCH_CENTRE, gameState, tab, "event1");
		}
	}
	
	/**
	 * Always tagged subscriber and carries the account hash in evar 74.
	 */
	public static void reportTwitter()
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(true);
			measurement.setEvar(74, TELSTRA_ACCOUNT_HASH);
			reportScreen(measurement, SECTION_TWITTER, "", "", "event1");
		}
	}
	
	/**
	 * The tweet text becomes the last page-name segment and the landing variables.
	 */
	public static void reportTweet(String tweetText)
	{
		reportScreen(SECTION_MATCH_CENTRE, SECTION_TWEET, tweetText, "event1");
	}
	
	public static void reportTweet(String tweetText, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_MATCH_CENTRE, SECTION_TWEET, tweetText, "event1");
		}
	}
	
	public static void reportPlayer(String playerName)
	{
		reportScreen(SECTION_PLAYER, playerName, "", "event1");
	}
	
	/**
	 * The gallery name fills the app-section slot, with photo as the landing page.
	 */
	public static void reportGallery(String galleryName)
	{
		reportScreen(SECTION_GALLERY, galleryName, SECTION_PHOTO, "event1");
	}
	
	/**
	 * The competition name fills the app-section slot and the landing page follows it.
	 */
	public static void reportLadder(String competitionName, String landingPage)
	{
		reportScreen(SECTION_LADDER, competitionName, landingPage, "event1");
	}
	
	public static void reportLadder(String competitionName, String landingPage, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_LADDER, competitionName, landingPage, "event1");
		}
	}
	
	public static void reportHoldenCup(String landingPage)
	{
		reportScreen(SECTION_HOLDEN_CUP, landingPage, "", "event1");
	}
	
	public static void reportHoldenCup(String landingPage, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_HOLDEN_CUP, landingPage, "", "event1");
		}
	}
	
	public static void reportAuckland9s(String landingPage)
	{
		reportScreen(SECTION_AUCKLAND_9S, landingPage, "", "event1");
	}
	
	public static void reportAuckland9s(String landingPage, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_AUCKLAND_9S, landingPage, "", "event1");
		}
	}
	
	public static void reportDraw(String viewType)
	{
		reportScreen(SECTION_DRAW, viewType, "", "event1");
	}
	
	public static void reportDraw(String viewType, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_DRAW, viewType, "", "event1");
		}
	}
	
	/**
	 * Flagless team reports use the team section; the flagged overloads below use teams, with
	 * statistic and full squad in place of player statistics and roster.
	 */
	public static void reportTeam()
	{
		reportScreen(SECTION_TEAM, SECTION_HOME, "", "event1");
	}
	
	public static void reportTeamStatistics()
	{
		reportScreen(SECTION_TEAM, SECTION_PLAYER_STATISTICS, "", "event1");
	}
	
	public static void reportTeamRoster(String sortType)
	{
		reportScreen(SECTION_TEAM, SECTION_ROSTER, sortType, "event1");
	}
	
	public static void reportTeams(boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_TEAMS, SECTION_HOME, "", "event1");
		}
	}
	
	public static void reportTeamStatistics(boolean subscriber)
	{
		if(CONFIGURATION_DONE)
			reportScreen(getBaseMeasurementObject(subscriber), SECTION_TEAMS, SECTION_STATISTIC, "", "event1");
	}
	
	public static void reportTeamRoster(String sortType, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
			reportScreen(getBaseMeasurementObject(subscriber), SECTION_TEAMS, SECTION_FULL_SQUAD, sortType, "event1");
	}
	
	/**
	 * Tracks the product view event instead of event1, after putting the given string in the
	 * products variable; always tagged non-subscriber.
	 */
	public static void reportProductView(String product){
		if (CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			measurement.setProducts(product);
			reportScreen(measurement, SECTION_SUBSCRIPTION, "product view", "", "prodView");
		}
	}

	/**
	 * Event-only hits start from a cleared instance and skip reportScreen, so they carry no base
	 * variables, page name or network type; failures in setEvents or track are logged and
	 * swallowed.
	 */
	public static void reportOpenFromNotification(String notificationText)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getEmptyMeasurementObject();
			measurement.setEvar(32, notificationText);
			try
			{
				measurement.setEvents("event51");
				measurement.track();
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
		}
	}
	
	public static void reportTweetReply()
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getEmptyMeasurementObject();
			try
			{
				measurement.setEvents("event17");
				measurement.track();
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
		}
	}
	
	public static void reportRetweet()
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getEmptyMeasurementObject();
			try
			{
				measurement.setEvents("event14");
				measurement.track();
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
		}
	}
	
	/**
	 * Article name, author and id go to variables 29 to 31 in both evar and prop form, as in
	 * reportArticle; the three share methods differ only in the event number, 14, 15 and 16.
	 */
	public static void reportArticleFacebookShare(String articleName, String author, String articleId)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getEmptyMeasurementObject();
			measurement.setEvar(29, articleName);
			measurement.setProp(29, articleName);
			measurement.setEvar(30, author);
			measurement.setProp(30, author);
			measurement.setEvar(31, articleId);
			measurement.setProp(31, articleId);
			
			try
			{
				measurement.setEvents("event14");
				measurement.track();
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
		}
	}

	public static void reportArticleTwitterShare(String articleName, String author, String articleId)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getEmptyMeasurementObject();
			measurement.setEvar(29, articleName);
			measurement.setProp(29, articleName);
			measurement.setEvar(30, author);
			measurement.setProp(30, author);
			measurement.setEvar(31, articleId);
			measurement.setProp(31, articleId);
			
			try
			{
				measurement.setEvents("event15");
				measurement.track();
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
		}
	}
	
	public static void reportArticleEmailShare(String articleName, String author, String articleId)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getEmptyMeasurementObject();
			measurement.setEvar(29, articleName);
			measurement.setProp(29, articleName);
			measurement.setEvar(30, author);
			measurement.setProp(30, author);
			measurement.setEvar(31, articleId);
			measurement.setProp(31, articleId);
			
			try
			{
				measurement.setEvents("event16");
				measurement.track();
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
		}
	}

	public static void reportSettings(String settingType)
	{
		reportScreen(SECTION_SETTINGS, settingType, "", "event1");
	}
	
	public static void reportSettings(String settingType, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_SETTINGS, settingType, "", "event1");
		}
	}
	
	public static void reportNews()
	{
		reportScreen(SECTION_NEWS, "", "", "event1");
	}
	
	public static void reportNews(boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_NEWS, "", "", "event1");
		}
	}
	
	/**
	 * Always non-subscriber; the article variables set here survive into reportScreen, which adds
	 * the news section and article app section.
	 */
	public static void reportArticle(String articleName, String author, String articleId)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			measurement.setEvar(29, articleName);
			measurement.setProp(29, articleName);
			measurement.setEvar(30, author);
			measurement.setProp(30, author);
			measurement.setEvar(31, articleId);
			measurement.setProp(31, articleId);
			
			reportScreen(measurement, SECTION_NEWS, SECTION_ARTICLE, "", "event1");
		}	
	}
	
	public static void reportArticle(String articleName, String author, String articleId, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			measurement.setEvar(29, articleName);
			measurement.setProp(29, articleName);
			measurement.setEvar(30, author);
			measurement.setProp(30, author);
			measurement.setEvar(31, articleId);
			measurement.setProp(31, articleId);
			
			reportScreen(measurement, SECTION_NEWS, SECTION_ARTICLE, "", "event1");
		}
	}
	
	/**
	 * Like reportTwitter, tagged subscriber and carrying the account hash.
	 */
	public static void reportFantasy()
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(true);
			measurement.setEvar(74, TELSTRA_ACCOUNT_HASH);
			reportScreen(measurement, SECTION_FANTASY, "", "", "event1");
		}
	}

	public static void reportVideo()
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(true);
			measurement.setEvar(74, TELSTRA_ACCOUNT_HASH);
			reportScreen(measurement, SECTION_VIDEO, "", "", "event1");
		}
	}
	
	/**
	 * The previous page goes in evar 6 and prop 5, the slots reportScreen uses for a landing page;
	 * because an empty landing page is passed, reportScreen leaves them as set here.
	 */
	public static void reportVideo(String title, String previousPage)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			measurement.setEvar(25, title);
			measurement.setProp(25, title);
			measurement.setEvar(63, "video");
			measurement.setEvar(6, previousPage);
			measurement.setProp(5, previousPage);
			reportScreen(measurement, SECTION_VIDEO, SECTION_PLAYBACK, "", "event1");
		}
	}

	public static void reportVideo(String title, String previousPage, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			measurement.setEvar(25, title);
			measurement.setProp(25, title);
			measurement.setEvar(63, "video");
			measurement.setEvar(6, previousPage);
			measurement.setProp(5, previousPage);
			reportScreen(measurement, SECTION_VIDEO, SECTION_PLAYBACK, "", "event1");
		}
	}

	/**
	 * Same variable layout as reportVideo, with the match name as title and the live full screen
	 * app section.
	 */
	public static void reportLiveVideo(String currentMatch, String previousPage, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			measurement.setEvar(25, currentMatch);
			measurement.setProp(25, currentMatch);
			measurement.setEvar(63, "video");
			measurement.setEvar(6, previousPage);
			measurement.setProp(5, previousPage);
			reportScreen(measurement, SECTION_VIDEO, SECTION_LIVE_FULL_SCREEN, "", "event1");
		}
	}
	
	/**
	 * After tracking, switches the media tracker from percentage to offset milestones; the switch
	 * happens even if tracking threw, since the catch only logs.
	 */
	public static void reportLiveVideoStartEvent(String title)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getEmptyMeasurementObject();
			measurement.setEvar(31, title);
			measurement.setProp(31, title);
			try
			{
				measurement.setEvents("event68");
				measurement.track();
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}			
			stopTrackingMilestones();
			startTrackingOffsetMilestones();
		}
	}

	/**
	 * Reverses reportLiveVideoStartEvent: sends the two stop events with the fixed products
	 * string, then restores percentage milestones.
	 */
	public static void reportLiveVideoStopEvent(String title)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getEmptyMeasurementObject();
			measurement.setEvar(31, title);
			measurement.setProp(31, title);
			measurement.setProducts(";;;;event67=100");
			try
			{
				measurement.setEvents("event67, event69");
				measurement.track();
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
			stopTrackingOffsetMilestones();
			startTrackingMilestones();
		}
	}
	
	/**
	 * The URL serves as both link URL and link name; the base variables go along, but no page name
	 * or network type.
	 */
	public static void reportLinkClicked(String linkURL)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			try
			{
				measurement.trackLink(linkURL, "o", linkURL, null, null);
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
		}
	}

	public static void reportSubscriptionView(boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			reportScreen(measurement, SECTION_SUBSCRIPTION, "my subscription", "", "event1");
		}
	}
	
	/**
	 * Sets event 31 and sends it as a link hit with a fixed name and no URL.
	 */
	public static void reportSubscribe()
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			try
			{
				measurement.setEvents("event31");
				measurement.trackLink(null, "o", "subscription process started", null, null);
			}
			catch(Exception e)
			{
				DLog.e("Error tracking event", e);
			}
		}
	}

	/**
	 * Replaces the hash with the SHA-1 hex of the account, writes it to preferences and sends a
	 * logged-in screen hit tagged subscriber. A null account hashes to empty, because hashAccount
	 * catches the failure.
	 */
	public static void reportLogin(Context context, String account)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(true);
			TELSTRA_ACCOUNT_HASH = hashAccount(account);
			measurement.setEvar(74, hashAccount(account));
			persistAccount(context);
			reportScreen(measurement, SECTION_LOGGED_IN, "", "", "event1");
		}
	}
		
	/**
	 * Runs even before configuration, clearing and persisting the hash without sending a hit;
	 * later activity and subscriber reports then send an empty evar 74.
	 */
	public static void reportLogout(Context context){
		TELSTRA_ACCOUNT_HASH = "";
		persistAccount(context);
	}
	
	/**
	 * The pre, post and live match methods differ only in the app-section text.
	 */
	public static void reportMatchCentrePrematch(String tabName, String matchName)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			measurement.setEvar(25, matchName);
			measurement.setProp(25, matchName);
			reportScreen(measurement, SECTION_MATCH_CENTRE, "pre match", tabName, "event1");
		}
	}
	
	public static void reportMatchCentrePrematch(String tabName, String matchName, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			measurement.setEvar(25, matchName);
			measurement.setProp(25, matchName);
			reportScreen(measurement, SECTION_MATCH_CENTRE, "pre match", tabName, "event1");
		}
	}

	public static void reportMatchCentrePostmatch(String tabName, String matchName)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			measurement.setEvar(25, matchName);
			measurement.setProp(25, matchName);
			reportScreen(measurement, SECTION_MATCH_CENTRE, "post match", tabName, "event1");
		}
	}
	
	public static void reportMatchCentrePostmatch(String tabName, String matchName, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			measurement.setEvar(25, matchName);
			measurement.setProp(25, matchName);
			reportScreen(measurement, SECTION_MATCH_CENTRE, "post match", tabName, "event1");
		}
	}

	public static void reportMatchCentreLivematch(String tabName, String matchName)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			measurement.setEvar(25, matchName);
			measurement.setProp(25, matchName);
			reportScreen(measurement, SECTION_MATCH_CENTRE, "live match", tabName, "event1");
		}
	}
	
	public static void reportMatchCentreLivematch(String tabName, String matchName, boolean subscriber)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject(subscriber);
			measurement.setEvar(25, matchName);
			measurement.setProp(25, matchName);
			reportScreen(measurement, SECTION_MATCH_CENTRE, "live match", tabName, "event1");
		}
	}
	
	/**
	 * Form for reports without a prebuilt instance: non-subscriber base variables, behind the
	 * configuration flag.
	 */
	private static void reportScreen(String section, String appSection, String landingPage, String event)
	{
		if(CONFIGURATION_DONE)
		{
			ADMS_Measurement measurement = getBaseMeasurementObject();
			reportScreen(measurement, section, appSection, landingPage, event);
		}
	}

	/**
	 * Callers must hold the flag, as connManager and the base variables are used directly. Each
	 * non-empty part adds a segment: section "news", app section "article" and empty landing give
	 * page name "BM:X:news:article" and hierarchy "BM|Sport|X|news|article", X being variable 3.
	 * Null or empty parts are skipped; with an empty section the name starts with the separator,
	 * as in ":article".
	 */
	private static void reportScreen(final ADMS_Measurement measurement, String section, String appSection, String landingPage, final String event)
	{
		String pageName = "";
		String hierarchy = "";
		// The section also becomes the channel and evar 4.
		if(section != null && !"".equals(section))
		{
			measurement.setEvar(4, section);
			measurement.setChannel(section);
			pageName = measurement.getEvar(1) + ":" + measurement.getEvar(3) + ":" + section;
			hierarchy = measurement.getEvar(1) + "|" + measurement.getEvar(2) + "|" + measurement.getEvar(3) + "|" + section;
		}
		if(appSection != null && !"".equals(appSection))
		{
			measurement.setEvar(5, appSection);
			measurement.setProp(4, appSection);
			pageName += ":" + appSection;
			hierarchy += "|" + appSection;
		}
		if(landingPage != null && !"".equals(landingPage))
		{
			measurement.setEvar(6, landingPage);
			measurement.setProp(5, landingPage);
			pageName += ":" + landingPage;
			hierarchy += "|" + landingPage;
		}
		// Page name and hierarchy are only written when at least one part was given.
		if(!"".equals(pageName))
			measurement.setAppState(pageName);
		if(!"".equals(hierarchy))
			measurement.setHier(1, hierarchy);
		
		// Only wifi is checked, so a missing or disconnected wifi network counts as cell, even
		// with no connection at all.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(mWifi != null && mWifi.isConnected())
		{
			measurement.setEvar(39, "wifi");
			measurement.setProp(39, "wifi");
		}
		else
		{
			measurement.setEvar(39, "cell");
			measurement.setProp(39, "cell");
		}
		
		// Tracked on the calling thread, as the event-only reports are, so that the next report
		// cannot clear and refill the shared variables before this hit is sent.
		try
		{
			measurement.setEvents(event);
			measurement.track();
		}
		catch(Exception e)
		{
			DLog.e("Error tracking event", e);
		}
	}

	/**
	 * Returns the one shared instance after clearing it, so anything the previous report set is
	 * gone; a report must finish tracking before another report clears it.
	 */
	private static ADMS_Measurement getEmptyMeasurementObject()
	{
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
		measurement.clearVars();
		return measurement;
	}
	
	private static ADMS_Measurement getBaseMeasurementObject()
	{
		return getBaseMeasurementObject(false);
	}
	
	/**
	 * Clears the shared instance, then sets the common variables in both evar and prop form, with
	 * the subscriber tag last; callers add their own variables on top.
	 */
	private static ADMS_Measurement getBaseMeasurementObject(boolean subscriber)
	{
		ADMS_Measurement measurement = ADMS_Measurement.sharedInstance();
		measurement.clearVars();
		measurement.setEvar(1, "BM");
		measurement.setEvar(2, "Sport");
		// Prefixes are checked in order, and a label matching none of the three gets a fixed text
		// followed by the label.
		if(CLUB_NAME.startsWith("NSW"))
		{
			measurement.setEvar(3, "NSWRL");
		}
		else if (CLUB_NAME.startsWith("QRL"))
		{
			measurement.setEvar(3, "QLD");
		}
		else if (CLUB_NAME.startsWith("NRL"))
		{
			measurement.setEvar(3, "NRL");
		}
		else
		{
			measurement.setEvar(3, "NRL Club - " + CLUB_NAME);
		}
		measurement.setEvar(20, "AndroidApp");
		measurement.setEvar(22, OS_VERSION);
		measurement.setEvar(23, APP_VERSION);
		measurement.setEvar(24, "D=vid");
		measurement.setEvar(38, CarrierData.getCarrierString());
		
		measurement.setProp(1, "BM");
		measurement.setProp(2, "Sport");
		if(CLUB_NAME.startsWith("NSW"))
		{
			measurement.setProp(3, "NSWRL");
		}
		else if (CLUB_NAME.startsWith("QRL"))
		{
			measurement.setProp(3, "QLD");
		}
		else if (CLUB_NAME.startsWith("NRL"))
		{
			measurement.setProp(3, "NRL");
		}
		else
		{
			measurement.setProp(3, "NRL Club - " + CLUB_NAME);
		}
		measurement.setProp(20, "AndroidApp");
		measurement.setProp(22, OS_VERSION);
		measurement.setProp(23, APP_VERSION);
		measurement.setProp(24, "D=vid");
		measurement.setProp(38, CarrierData.getCarrierString());
		// Only one of the three prefixes selects the first app section; both other prefixes and
		// unmatched labels get the club app section.
		if(CLUB_NAME.startsWith("NRL"))
		{
			measurement.setAppSection("NRL Android App");
		}
		else
		{
			measurement.setAppSection("NRL Club Android App");
		}
		if(subscriber)
		{
			measurement.setEvar(27, "subscriber");
			measurement.setProp(27, "subscriber");
		}
		else
		{
			measurement.setEvar(27, "non-subscriber");
			measurement.setProp(27, "non-subscriber");
		}
		return measurement;
	}
	
	/**
	 * These toggles only flip flags on the shared media tracker; they neither open nor close
	 * media.
	 */
	private static void startTrackingOffsetMilestones()
	{
		if(CONFIGURATION_DONE)
		{
			mediaMeasurement.segmentByOffsetMilestones = true;
		}
	}
	
	private static void stopTrackingOffsetMilestones()
	{
		if(CONFIGURATION_DONE)
		{
			mediaMeasurement.segmentByOffsetMilestones = false;
		}
	}
	
	private static void startTrackingMilestones()
	{
		if(CONFIGURATION_DONE)
		{
			mediaMeasurement.segmentByMilestones = true;
		}
	}

	private static void stopTrackingMilestones()
	{
		if(CONFIGURATION_DONE)
		{
			mediaMeasurement.segmentByMilestones = false;
		}
	}
	
	/**
	 * Names are lower-cased with a fixed US locale so open, play, stop and close use the same key
	 * on every device locale; offsets and durations are divided by 1000 with truncation, so 90500
	 * gives 90. The media is opened and played from offset 0.
	 */
	public static void reportVideoStart(String mediaName, int mediaDuration)
	{
		if(CONFIGURATION_DONE)
		{
			mediaMeasurement.open(mediaName.toLowerCase(java.util.Locale.US), mediaDuration / 1000, "nrl android");
			mediaMeasurement.play(mediaName.toLowerCase(java.util.Locale.US), 0);
		}
	}
	
	/**
	 * Stops at the given offset before closing the media item; a null name throws, as nothing
	 * guards it.
	 */
	public static void reportVideoEnd(String mediaName, int mediaOffset)
	{
		if(CONFIGURATION_DONE)
		{
			mediaMeasurement.stop(mediaName.toLowerCase(java.util.Locale.US), mediaOffset / 1000);
			mediaMeasurement.close(mediaName.toLowerCase(java.util.Locale.US));
		}
	}
	
	public static void reportVideoPlay(String mediaName, int mediaOffset)
	{
		if(CONFIGURATION_DONE)
		{
			mediaMeasurement.play(mediaName.toLowerCase(java.util.Locale.US), mediaOffset / 1000);
		}
	}
	
	public static void reportVideoStop(String mediaName, int mediaOffset)
	{
		if(CONFIGURATION_DONE)
		{
			mediaMeasurement.stop(mediaName.toLowerCase(java.util.Locale.US), mediaOffset / 1000);
		}
	}
	
	/**
	 * SHA-1 over the UTF-8 bytes, rendered as lower-case hex; any failure, including a null
	 * account, is logged and gives the empty string.
	 */
	private static String hashAccount(String account)
	{
		String passwordToHash = "";
		try
		{
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(account.getBytes("UTF-8"));
			passwordToHash = byteToHex(crypt.digest());
		}
		catch(Exception e)
		{
			DLog.e("Error hashing password", e);
		}
	    return passwordToHash;
	}

	/**
	 * Formatter prints a byte with %x as unsigned, so -1 gives "ff"; a 20-byte SHA-1 digest yields
	 * 40 characters.
	 */
	private static String byteToHex(byte[] hash)
	{
	    Formatter formatter = new Formatter();
	    for (byte b : hash)
	    {
	        formatter.format("%02x", b);
	    }
	    String result = formatter.toString();
	    formatter.close();
	    return result;
	}
	
	/**
	 * Preferences file and key for the account hash, shared by persistAccount and retrieveAccount.
	 */
	public static final String PREFERENCES_FILE_NAME = "Omniture manager preferences file name";
	public static final String PREFERENCE_ACCOUNT_HASH = "Omniture manager preference account hash";
	
	/**
	 * commit writes synchronously on the caller's thread; its result is ignored.
	 */
	private static void persistAccount(Context context)
	{
		SharedPreferences  preferences  = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PREFERENCE_ACCOUNT_HASH, TELSTRA_ACCOUNT_HASH);
		editor.commit();
	}
	
	/**
	 * A missing key reads as empty, the same value a logout stores.
	 */
	private static void retrieveAccount(Context context)
	{
		SharedPreferences  preferences  = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		TELSTRA_ACCOUNT_HASH = preferences.getString(PREFERENCE_ACCOUNT_HASH, "");
	}
}
