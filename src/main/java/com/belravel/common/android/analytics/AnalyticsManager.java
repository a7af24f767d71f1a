/*
 * Collects analytics records for one app session and delivers them in batches. startSession must
 * run first: it sets up the shared preferences, date format, buffers, session and Google Analytics
 * tracker that every other method uses. Start calls put an open action in an in-memory map under a
 * random UUID. The matching end or error call removes it, and registerAction turns it into a Node
 * string appended to a buffer kept in shared preferences. A background SendThread wakes every 30
 * seconds, moves that buffer to an in-flight key, posts it, and requeues it on failure, so queued
 * records survive a restart.
 */
package com.belravel.common.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AnalyticsManager
{
	/**
	 * Set by SendThread around each send so the loop skips a new send while the previous one is
	 * still running.
	 */
	private static boolean sending = false;
	private static SharedPreferences preferences;
	private static final String PREFS_FILE_NAME = "Analytics manager preferences file name";
	/**
	 * Key of the pending-records string; every write to it and to the in-flight key happens while
	 * holding the preferences lock.
	 */
	private static final String PREF_SEND_BUFFER = "Analytics manager send buffer";
	/**
	 * Key of the batch currently being posted; it is removed once the post finishes, so a value
	 * found at startup means the previous process stopped mid-send.
	 */
	private static final String PREF_CURRENT_SENDING = "Analytics manager current sending";
	private static String URL_REPORT;
	private static final String PREF_USER_ID = "Analytics manager preference user id";
	private static AnalyticsSession currentSession;
	public static boolean LOGGING = false;
	private static SimpleDateFormat dateFormat;
	/**
	 * Open actions keyed by the UUID handed back from the start methods; an entry leaves its map
	 * only through its end or error call.
	 */
	private static Map<String,AnalyticsAction> pageViewBuffer;
	private static Map<String,AnalyticsAction> pageLoadBuffer;
	private static Map<String,AnalyticsAction> requestBuffer;
	private static SendThread sendThread;
	private static GoogleAnalyticsTracker ganTracker;
	public static boolean ANALYTICS_ENABLED;

	// resource string values
	public static int RES_STRING_APP_ID = 0;
	/**
	 * Left at 0, the version sent in the Start message is read from the installed package instead
	 * of a resource.
	 */
	public static int RES_STRING_APP_VERSION = 0;
	/**
	 * Read into URL_REPORT by startSession; every batch is posted to that address.
	 */
	public static int RES_STRING_URL_REPORT = 0;
	public static int RES_STRING_GAN_ID = 0;
	
	// analytics properties
	public static String REPORT_VERSION = "0";
	/**
	 * Both version strings are copied into the ReportInfo header of every posted batch.
	 */
	public static String CLIENT_ANALYTICS_VERSION = "0";
	
	/**
	 * 30,000 ms, so the send thread checks the buffer once every 30 seconds, after a full sleep.
	 */
	private static final long SEND_THREAD_PERIOD_MILLIS = 30000;
	/**
	 * 2 × 1024 × 1024 = 2,097,152 characters; the check runs before appending, so the stored
	 * buffer can exceed it by one record until the next append clears it.
	 */
	private static final int MAX_BUFFER_LENGTH = 1024 * 1024 * 2;
	
	/**
	 * Must be called before any other method here, since the rest dereference the fields set
	 * below; calling it again replaces the session and open-action maps and starts another send
	 * thread.
	 */
	public static void startSession(Context context)
	{
		Resources res = context.getResources();
		
		// Timestamps use year-month-day, a literal T, 24-hour time and a literal Z, formatted in
		// GMT; getDateTimeString locks on this shared formatter because SimpleDateFormat is not
		// thread-safe.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		preferences = getSharedPreferences(context);
		
		URL_REPORT = res.getString(RES_STRING_URL_REPORT);
		currentSession = new AnalyticsSession();
		ganTracker = GoogleAnalyticsTracker.getInstance();
		String ganId = res.getString(RES_STRING_GAN_ID);
		ganTracker.start(ganId,30,context);
		pageLoadBuffer = new HashMap<String,AnalyticsAction>();
		pageViewBuffer = new HashMap<String,AnalyticsAction>();
		requestBuffer = new HashMap<String,AnalyticsAction>();
		// The thread sleeps a full period before it first reads the buffer.
		sendThread = new SendThread();
		sendThread.start();

		// If there was a batch that was already being sent, queue it again at the front
		String interruptedSend = preferences.getString(PREF_CURRENT_SENDING, null);
		if(interruptedSend != null)
		{
			// Prepending keeps the interrupted batch ahead of anything queued since, and the
			// in-flight key is removed right after so the same batch is not requeued at the next
			// start.
			sendString(interruptedSend,true);
			SharedPreferences.Editor edit = preferences.edit();
			edit.remove(PREF_CURRENT_SENDING);
			edit.commit();
		}

		// The Start record goes into the buffer like any other record; nothing is posted here.
		sendStartMessage(context);
	}

	/**
	 * Caches the preferences in the static field on first use, so getUserId works even before
	 * startSession; later calls ignore the context.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(PREFS_FILE_NAME, 0);		
		return preferences;
	}

	/**
	 * The tracker is flushed and stopped on every call, but the End record and thread interrupt
	 * happen only once per session; the thread exits at its next sleep, leaving records still
	 * buffered, including this End record, in preferences for a later session's thread.
	 */
	public static void endSession()
	{
		DLog.v("\n\n\n\n\nEnd session",LOGGING);
		ganTracker.dispatch();
		ganTracker.stop();
		if(!currentSession.isEnded())
		{
			currentSession.endSession();
			sendEndMessage();
			sendThread.interrupt();
		}
	}
	
	/**
	 * Returns null when both types are null, which makes every later loaded, error or end call
	 * with that id a no-op; the Google Analytics page view is sent at once, while the internal
	 * record is queued only when the load ends or fails.
	 */
	public static String startPageLoad(String majorType, String minorType, String ganPath, String teamId)
	{
        if(majorType == null && minorType == null)
            return null;
		AnalyticsAction action = currentSession.getPageLoad(majorType, minorType, teamId);
		String uuid = UUID.randomUUID().toString();
		pageLoadBuffer.put(uuid,action);
		DLog.v("Registering GAN path (" + ganPath + ")",LOGGING);
		if(ganPath != null)
		{
			ganTracker.trackPageView(ganPath);
		}
		return uuid;
	}
	
	/**
	 * Only marks the open action; it stays in the map until endPageLoad or errorPageLoad registers
	 * it.
	 */
	public static void loadedPageLoad(String instanceUuid, boolean in_venue)
	{
		if(instanceUuid != null && pageLoadBuffer.containsKey(instanceUuid))
		{
			pageLoadBuffer.get(instanceUuid).setLoaded(in_venue);
		}
	}

	/**
	 * Removing first means a second end or error call with the same id finds nothing, so each
	 * action is registered at most once.
	 */
	public static void errorPageLoad(String instanceUuid, String minorType)
	{
		if(instanceUuid != null && pageLoadBuffer.containsKey(instanceUuid))
		{
			AnalyticsAction action = pageLoadBuffer.remove(instanceUuid);
			action.setErrorType(minorType);
			action.setInvisible();
		    registerAction(action);
		}		
	}
	
	public static void endPageLoad(String instanceUuid)
	{
		if(instanceUuid != null && pageLoadBuffer.containsKey(instanceUuid))
		{
			AnalyticsAction action = pageLoadBuffer.remove(instanceUuid);
			action.setInvisible();
		    registerAction(action);
		}
	}
	
	/**
	 * Same flow as startPageLoad, but the action comes from getPageView and stays open until
	 * endPageView.
	 */
	public static String startPageView(String majorType, String minorType, String ganPath, String teamId)
	{
        if(majorType == null && minorType == null)
            return null;
		AnalyticsAction action = currentSession.getPageView(majorType, minorType, teamId);
		String uuid = UUID.randomUUID().toString();
		pageViewBuffer.put(uuid,action);
		DLog.v("Registering GAN path (" + ganPath + ")",LOGGING);
		if(ganPath != null)
		{
			ganTracker.trackPageView(ganPath);
		}
		return uuid;
	}
	
	public static void endPageView(String instanceUuid)
	{
		if(instanceUuid != null && pageViewBuffer.containsKey(instanceUuid))
		{
			AnalyticsAction action = pageViewBuffer.remove(instanceUuid);
			action.setInvisible();
		    registerAction(action);
		}		
	}

    /**
     * These typed event methods, unlike registerEvent, have no null check and register the action
     * at once, with no start or end step.
     */
    public static void registerInlineImpressionEvent(String majorType, String minorType, String inlineMajorType, String teamId) {
        AnalyticsAction action = currentSession.getEvent(AnalyticsAction.ActionType.INLINE_IMP, majorType, minorType, inlineMajorType, teamId);
        registerAction(action);
    }

    public static void registerInlineClickEvent(String majorType, String minorType, String inlineMajorType, String teamId) {
        AnalyticsAction action = currentSession.getEvent(AnalyticsAction.ActionType.INLINE_CLICK, majorType, minorType, inlineMajorType, teamId);
        registerAction(action);
    }

	public static void registerSponsoredMediaImpressionEvent(String majorType, String minorType, String inlineMajorType, String teamId) {
		AnalyticsAction action = currentSession.getEvent(AnalyticsAction.ActionType.AD_SPO_MED_IMP, majorType, minorType, inlineMajorType, teamId);
		registerAction(action);
	}

	public static void registerBannerImpressionEvent(String majorType, String minorType, String inlineMajorType, String teamId) {
		AnalyticsAction action = currentSession.getEvent(AnalyticsAction.ActionType.AD_BAN_IMP, majorType, minorType, inlineMajorType, teamId);
		registerAction(action);
	}

	public static void registerBannerClickEvent(String majorType, String minorType, String inlineMajorType, String teamId) {
		AnalyticsAction action = currentSession.getEvent(AnalyticsAction.ActionType.AD_BAN_CLICK, majorType, minorType, inlineMajorType, teamId);
		registerAction(action);
	}

	public static void registerSponsorBarImpressionEvent(String majorType, String minorType, String inlineMajorType, String teamId) {
		DLog.v("Registering sponsor bar impression minorType = " + inlineMajorType);
		AnalyticsAction action = currentSession.getEvent(AnalyticsAction.ActionType.AD_SPO_BAR_IMP, majorType, minorType, inlineMajorType, teamId);
		registerAction(action);
	}

	public static void registerMenuOpened() {
		DLog.v("Registering menu opened");
		AnalyticsAction action = currentSession.getEvent(AnalyticsAction.ActionType.EVENT, "MENU_OPEN", null, null, null);
		registerAction(action);
	}

	public static void registerEvent(String majorType, String minorType, String detailType, String teamId) {
		if(majorType == null && minorType == null)
			return;
		AnalyticsAction action = currentSession.getEvent(majorType, minorType, detailType, teamId);
		registerAction(action);
	}
	
	public static void registerEvent(String majorType, String minorType, String detailType)
	{
		registerEvent(majorType, minorType, detailType, null);
	}
	
	/**
	 * Makes no Google Analytics call; the request stays open until endRequest or errorRequest.
	 */
	public static String startRequest(String majorType, String minorType, String majorResource, String teamId)
	{
        if(majorType == null && minorType == null)
            return null;
		AnalyticsAction action = currentSession.getRequest(majorType, minorType, majorResource, teamId);
		String uuid = UUID.randomUUID().toString();
		requestBuffer.put(uuid,action);
		return uuid;
	}
	
	public static String startRequest(String majorType, String minorType, String majorResource)
	{
		return startRequest(majorType, minorType, majorResource, null);
	}
	
	public static void endRequest(String instanceUuid)
	{
		if(instanceUuid != null && requestBuffer.containsKey(instanceUuid))
		{
			AnalyticsAction action = requestBuffer.remove(instanceUuid);
			action.setInvisible();
		    registerAction(action);
		}
	}
	
	public static void errorRequest(String instanceUuid, int errorType)
	{
		// Turns a numeric Connection error code into text via Connection.errorString before
		// recording it.
		errorRequest(instanceUuid, Connection.errorString(errorType));
	}

	public static void errorRequest(String instanceUuid, String errorType)
	{
		if(instanceUuid != null && requestBuffer.containsKey(instanceUuid))
		{
			AnalyticsAction action = requestBuffer.remove(instanceUuid);
			action.setInvisible();
			action.setErrorType(errorType);
		    registerAction(action);
		}
	}
	
	/**
	 * Serializes one finished action into an Action node and appends its network string to the
	 * pending buffer. SequenceNum comes from getActionEndCount, so it follows registration order:
	 * in a fresh session, an event registered while a page view is open gets 1 and the page view,
	 * ended later, gets 2.
	 */
	private static void registerAction(AnalyticsAction action)
	{
		DLog.v("Registering action (" + action.getMajorResource() + ") (" + action.getMinorResource() + ") (" + action.getMajorType() + ")",LOGGING);
		action.setSequenceNum(currentSession.getActionEndCount());
		Node root = new Node("Action");
		// TeamId is written only when set; the other elements are always present.
		if(action.getTeamId() != null) {
			root.addChild(new Node("TeamId", action.getTeamId()));
		}
		
		Node type = new Node("Type");
		
		type.addChild(new Node("Major", action.getMajorType().toString()));
		type.addChild(new Node("Minor", action.getMinorType()));
		root.addChild(type);
		
		root.addChild(new Node("InVenue", action.inVenue ? "true" : "false"));
		
		root.addChild(new Node("SortOrder", String.valueOf(action.getRank())));

		root.addChild(new Node("SequenceNum", String.valueOf(action.getSequenceNum())));
		
		root.addChild(new Node("Session", currentSession.getSessionId()));
		
		Node resource = new Node("Resource");
		resource.addChild(new Node("Major",action.getMajorResource()));		
		resource.addChild(new Node("Minor",action.getMinorResource()));		
		
		root.addChild(resource);
		
		// Each timestamp element is added only when the action has that time set, so DateTime can
		// be empty.
		Node time = new Node("DateTime");
		if(action.getTimeRequest() != null)
			time.addChild(new Node("Request",getDateTimeString(action.getTimeRequest().getTime())));
		if(action.getTimeResponse() != null)
			time.addChild(new Node("Response",getDateTimeString(action.getTimeResponse().getTime())));
		if(action.getTimeInvisible() != null)
			time.addChild(new Node("Invisible",getDateTimeString(action.getTimeInvisible().getTime())));
		
		root.addChild(time);
		DLog.v("Time node: " + time.toNetworkString(),LOGGING);
		sendString(root.toNetworkString(),false);
	}
	
	private static void sendString(String string, boolean prepend)
	{
		// Holding the preferences lock keeps appends from app threads and the send thread's
		// take-and-clear from interleaving; prepend puts a requeued batch ahead of newer records.
		synchronized(preferences)
		{
			String sendBuffer;
			try
			{
				sendBuffer = preferences.getString(PREF_SEND_BUFFER,"");
				// If it is over max buffer size, just throw away old info
				if(sendBuffer.length() > MAX_BUFFER_LENGTH)
					sendBuffer = "";
				sendBuffer = (prepend ? string + sendBuffer : sendBuffer + string);
			}
			catch(OutOfMemoryError E)
			{
				// Running out of memory while building the combined string drops the whole buffer
				// along with the new record.
				sendBuffer = "";
			}
			// With BaseConfig.CANNED set nothing is stored, so the record is discarded.
			if(!BaseConfig.CANNED)
			{
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(PREF_SEND_BUFFER, sendBuffer);
				edit.commit();
			}
		}
	}
	
	public static String getDateTimeString(Date date)
	{
		synchronized(dateFormat)
		{
			return dateFormat.format(date);
		}
	}
	
	public static String getDateTimeString()
	{
		return getDateTimeString(new GregorianCalendar().getTime());
	}
	
	private static void sendStartMessage(Context context)
	{
		Node root = new Node("Start");
		root.addChild(new Node("Session",currentSession.getSessionId()));
		root.addChild(new Node("DateTime",getDateTimeString()));
		root.addChild(getDeviceNode(context));
		Resources res = context.getResources();
		String appId = res.getString(RES_STRING_APP_ID);
		String appVersion;
		// A version resource id of 0 means the package's versionName is used, or an empty string
		// if the package lookup fails.
		if(RES_STRING_APP_VERSION == 0)
		{
			try
			{
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName; 
			}
			catch(PackageManager.NameNotFoundException e)
			{
				appVersion = "";
				DLog.e("Error getting package name",e);
			}
		}
		else
			appVersion = res.getString(RES_STRING_APP_VERSION);
		Node appNode = new Node("Application");
		appNode.addChild(new Node("Id",appId));
		appNode.addChild(new Node("Version",appVersion));
		root.addChild(appNode);
		String string = root.toNetworkString();
		sendString(string,false);
	}
	
	/**
	 * Each value is read in its own try block, so one failing lookup leaves only that field empty
	 * instead of losing the Device node.
	 */
	private static Node getDeviceNode(Context context)
	{
		String deviceId;
		String manufacturer;
		String model;
		String version;
		String platform;
		String MNC;
		String MCC;
		String MDN;
		String width;
		String height;
    	if (BaseConfig.isBB10)
    		platform = "BlackBerry";
    	else platform = "Android";
    	try
    	{
    		deviceId = getUserId(context);
    	}
    	catch(Exception e)
    	{
    		deviceId = "";
    	}
    	try
    	{
    		manufacturer = Build.MANUFACTURER;
    	}
    	catch(Exception e)
    	{
    		manufacturer = "";
    	}
    	try
    	{
    		model = Build.MODEL;
    	}
    	catch(Exception e)
    	{
    		model = "";
    	}
    	try
    	{
    		version = Build.VERSION.RELEASE;
    	}
    	catch(Exception e)
    	{
    		version = "";
    	}

    	try
    	{
	    	Configuration config = context.getResources().getConfiguration();
	    	MNC = String.valueOf(config.mnc);
	    	MCC = String.valueOf(config.mcc);
    	}
    	catch(Exception e)
    	{
    		MNC = "";
    		MCC = "";
    	}

    	// Get mdn
    	try
    	{
    		// The phone number is read only when BaseConfig.MDN_COLLECTION is set; otherwise an
    		// empty string is sent.
    		if (BaseConfig.MDN_COLLECTION){
    		TelephonyManager mTelephonyMgr;
    		mTelephonyMgr = (TelephonyManager) context.getSystemService(
	        Context.TELEPHONY_SERVICE); 
	        MDN = mTelephonyMgr.getLine1Number();
    		}
    		else {
    			DLog.v("Analytics","No MDN collection");
    	        MDN = "";
    		}
    	}
    	catch (Exception e)
    	{
	        MDN = "";
    		DLog.v("MDN Exception");
    	}

    	try
    	{
	    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    	Display display = wm.getDefaultDisplay();
	    	height = String.valueOf(display.getHeight());
	    	width = String.valueOf(display.getWidth());
    	}
    	catch(Exception e)
    	{
    		height = "";
    		width = "";
    	}
    	
    	Node root = new Node("Device");
    	root.addChild(new Node("Id",deviceId));
    	root.addChild(new Node("Manufacturer",manufacturer));
    	root.addChild(new Node("Model",model));
    	root.addChild(new Node("Version",version));
    	root.addChild(new Node("Platform",platform));
    	root.addChild(new Node("MNC",MNC));
    	root.addChild(new Node("MCC",MCC));
    	String carrier = CarrierData.getCarrierString();
    	root.addChild(new Node("Carrier", carrier));
    	DLog.v("Analytics","MDN retrieved as: " + MDN);
    	root.addChild(new Node("MDN",MDN));

    	Node screenNode = new Node("Screen");
    	screenNode.addChild(new Node("Width",width));
    	screenNode.addChild(new Node("Height",height));
    	root.addChild(screenNode);
    	
    	return root;
	}
	
	/**
	 * Returns a random UUID created on the first call and stored in preferences, so later calls
	 * and sessions report the same id.
	 */
	public static String getUserId(Context c)
	{
		String user_id = getSharedPreferences(c).getString(PREF_USER_ID, null);
		
		if (user_id == null)
		{
			// generate new user id
			user_id = UUID.randomUUID().toString();
			
			// save it as the new user id
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(PREF_USER_ID, user_id);
			edit.commit();
		}
		
		return user_id;
	}
	
	private static void sendEndMessage()
	{
		Node root = new Node("End");
		root.addChild(new Node("Session",currentSession.getSessionId()));
		root.addChild(new Node("DateTime",getDateTimeString()));
		// getActionCount is the number of actions created this session, which includes ones
		// started but never ended.
		root.addChild(new Node("Actions",String.valueOf(currentSession.getActionCount())));
		String string = root.toNetworkString();
		sendString(string,false);
	}
	
	private static class SendThread extends Thread
	{
		private boolean interrupted = false;
		
		public void run()
		{
			// With BaseConfig.CANNED set, run returns at once and nothing is ever posted.
			if(!BaseConfig.CANNED)
			{
				while(!interrupted)
				{
					try
					{
						sleep(SEND_THREAD_PERIOD_MILLIS);
					}
					catch(InterruptedException e)
					{
						// An interrupt during the sleep ends the thread; endSession relies on this
						// to stop it.
						interrupted = true;
						return;							
					}
					if(!sending)
						sendBufferedInfo();
				}
			}
		}
		
		public void sendBufferedInfo()
		{
			sending = true;
			String sendBuffer;
			// Moves the buffer to the in-flight key and clears it in one locked commit, so records
			// added during the post start a fresh buffer and a crash mid-post leaves the batch for
			// startSession to requeue.
			synchronized(preferences)
			{
				sendBuffer = preferences.getString(PREF_SEND_BUFFER,"");
				SharedPreferences.Editor edit = preferences.edit();
				edit.putString(PREF_CURRENT_SENDING, sendBuffer);
				edit.putString(PREF_SEND_BUFFER, "");
				edit.commit();
			}
			if(sendBuffer.length() > 0)
				sendStringSync(sendBuffer);
			sending = false;
		}
		
		// Synchronous method
		private void sendStringSync(String string)
		{
			String sendString;
			try
			{
				// Wraps the batch in a Report element whose ReportInfo gives the send time and
				// both version strings; if this runs out of memory the batch is not posted.
				sendString = 
					"<Report>" +
						"<ReportInfo>" + 
							"<CurrentTime>" + getDateTimeString() + "</CurrentTime>" +
							"<Version>" + REPORT_VERSION + "</Version>" +
							"<ClientAnalyticsVersion>" + CLIENT_ANALYTICS_VERSION + "</ClientAnalyticsVersion>" +
						"</ReportInfo>" + 
						string + 
					"</Report>";
			}
			catch(OutOfMemoryError e)
			{
				DLog.v("Caught out of memory error appending send string to report");
				return;
			}

			try
			{
			    if(LOGGING)
			    	DLog.v("Sending string (" + sendString + ")",LOGGING);
			}
			catch(OutOfMemoryError e)
			{
				DLog.v("Caught out of memory error printing string");
				e.printStackTrace();
			}

			Map<String, String> header_map = new HashMap<String, String>();
			header_map.put("Content-Type", "application/xml");
			header_map.put("Connection", "close");

			Connection conn = ConnectionFactory.getConnection(URL_REPORT, 
					ConnectionFactory.RequestMethod.POST, 
					sendString.getBytes(), 
					header_map, 
					null, 
					false);
			DLog.v("Sent with code [" + conn.code + "]", LOGGING);
			
			// An OK or internal-server-error response counts as delivered and clears the in-flight
			// copy; any other code puts the batch back at the front of the buffer.
			if (conn.code == HttpURLConnection.HTTP_OK || conn.code == HttpURLConnection.HTTP_INTERNAL_ERROR)
			{
				synchronized(preferences)
				{
					SharedPreferences.Editor edit = preferences.edit();
					edit.remove(PREF_CURRENT_SENDING);
					edit.commit();
				}
			}
			else {
				// Requeue and removal happen under one lock hold (sendString re-enters the same
				// lock), so no other writer sees the batch both queued and in flight.
				synchronized(preferences)
				{
					sendString(string,true);
					SharedPreferences.Editor edit = preferences.edit();
					edit.remove(PREF_CURRENT_SENDING);
					edit.commit();
				}
			}
		}
	}
	
	/**
	 * False before the first startSession and after endSession.
	 */
	public static boolean hasCurrentSession()
	{
		return (currentSession != null && !currentSession.isEnded());
	}
}
