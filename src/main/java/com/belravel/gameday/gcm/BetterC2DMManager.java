/*
 * Static manager for push notifications. init loads the config resource and saved preferences,
 * optIn starts registration or unregistration with the Google push service, and submitToPushServer
 * posts the device id, token and enabled tags as JSON to the app's push server on a background
 * thread. Results come back through one static RegistrationListener. Incoming messages become
 * status bar notifications through prepareMessage and dispatchMessage. All state is static and
 * shared, and init must run before the methods that use the context and tag data it sets.
 */
package com.belravel.gameday.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.allstar.R;

import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BetterC2DMManager {

	public static final String PREFERENCES_FILE_NAME = "C2DM Preferences File Name";
	public static final String PREF_REGISTRATION_KEY = "Pref Registration Key";
	public static final String PREF_REGISTRATION_DEVICE_ID = "Pref Registration Device Id";
	public static final String PREF_HAS_ACKED = "Pref Has Acked";
	public static final String PREF_HAS_OPTED_IN = "Pref Has Opted In";
	public static final String PREF_HAS_GCM_UPGRADE = "Pref Has Upgraded to GCM";
	public static final String MESSAGE_INTENT_ACTION_STRING = "com.belravel.nba.allstar_";
	
	public static final String FIELD_MESSAGE = "message";
	public static final String FIELD_GAME_ID = "id";
	public static final String FIELD_SOUND = "sound";
	public static final String FIELD_TAG = "tag";
	public static final String FIELD_ACTION = "action";
	public static final String VALUE_DEFAULT = "default";
	
	/**
	 * Ticker text and icon resource name, both read from the notifications config in init.
	 */
	public static String ticker_text;
	public static String icon;
	
	/**
	 * Copies of the saved preferences loaded in init; REGISTRATION_KEY, REGISTRATION_DEVICE_ID and
	 * HAS_OPTED_IN are refreshed later by the registration methods.
	 */
	public static String REGISTRATION_KEY = null;
	public static String REGISTRATION_DEVICE_ID = null;
	public static boolean HAS_ACKED = false;
	public static boolean HAS_OPTED_IN = false;
	public static boolean HAS_GCM_UPGRADE = false;
	
	//Status Bar Notification Data
	private static int msg_id = 100;
	/**
	 * True while a push server submit runs; volatile because the worker thread clears it while
	 * other threads read it.
	 */
	private static volatile boolean submitting = false;
	private static boolean launch_app = false;

	
	//Notification specific data
	private static int tag_count;
	private static NotificationTags tag_data;
	
	/**
	 * Set by init and used by most other methods; prefs is created lazily from the first context
	 * passed to getPreferences.
	 */
	private static Context context;
	private static SharedPreferences prefs;
	private static Random rand;
	/**
	 * Only one listener is kept: each register, unregister or updateSetting call replaces it, and
	 * all later callbacks go to the latest one.
	 */
	private static RegistrationListener listener;
	
	public enum C2DMCode {
		REGISTRATION_SUCCESS,
		UNREGISTRATION_SUCCESS,
		REGISTRATION_ERROR_GENERAL,
		UNREGISTRATION_ERROR_GENERAL,
		REGISTRATION_ERROR_DEVICE_ID 
	}
	
	/**
	 * Callbacks for both registration and tag updates; those fired from submitSync run on its
	 * worker thread, not the caller's.
	 */
	public interface RegistrationListener {
		public void onRegistrationSuccess(C2DMCode code);
		public void onRegistrationError(C2DMCode code);
		public void onSettingsUpdateSuccess();
		public void onSettingsUpdateError();
	}

	/**
	 * Loads the icon, ticker text, tags and LaunchApp flag from the raw notifications_config XML,
	 * then restores saved state. A device with a stored key but no GCM upgrade flag is
	 * re-registered right away with a null listener.
	 */
	public static void init(Context _context) {
		context = _context;
		
		Node xmlConfigData = NodeFactory.nodeFromRawXmlResource(context, R.raw.notifications_config);
		
		//icon and ticker data
		icon = xmlConfigData.getTextForChild("Icon");
		ticker_text = xmlConfigData.getTextForChild("TickerText");
		
		//preference data
		tag_count = xmlConfigData.countChildrenWithName("Tag");
		tag_data = new NotificationTags(xmlConfigData);
		launch_app = xmlConfigData.getBooleanChildWithName("LaunchApp");
		
		SharedPreferences prefs = getPreferences(_context);
		
		REGISTRATION_KEY = prefs.getString(PREF_REGISTRATION_KEY, null);
		REGISTRATION_DEVICE_ID = prefs.getString(PREF_REGISTRATION_DEVICE_ID, null);
		HAS_ACKED = prefs.getBoolean(PREF_HAS_ACKED, false);
		HAS_OPTED_IN = prefs.getBoolean(PREF_HAS_OPTED_IN, false);
		HAS_GCM_UPGRADE = prefs.getBoolean(PREF_HAS_GCM_UPGRADE, false);
		
		
		//update the tag data for this session
		for(NotificationTag tag: tag_data){
			// A tag's saved choice wins; a tag never saved defaults to its hidden value.
			tag.enabled = prefs.getBoolean(tag.pref_string, tag.hidden);
		}
		
		//check to see if we have upgraded to gcm
		if(REGISTRATION_KEY != null && HAS_GCM_UPGRADE == false){
			DLog.v("BELRAVEL C2DM Manager", "Detected a  C2DM device, REGISTERING FOR GCM");
			optIn(true, null);
		} else {
			DLog.v("BELRAVEL C2DM Manager", "Device either already GCM upgraded or not enabled for push");
		}
	}
	
	/**
	 * Creates the preferences object once and caches it, so later calls ignore the context
	 * argument.
	 */
	private static SharedPreferences getPreferences(Context _context){
		if(prefs == null){
			prefs = _context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	/**
	 * Runs once the push service result is known. It reloads the key from preferences, so
	 * PREF_REGISTRATION_KEY must already hold the new token. When registering it makes sure a
	 * device id exists and submits to the push server, which reports the outcome; unregistering
	 * reports success directly.
	 */
	public static void onRegistrationComplete(boolean registering){
		
		SharedPreferences prefs = getPreferences(context);
		REGISTRATION_KEY = prefs.getString(PREF_REGISTRATION_KEY, null);

		if(registering){
			//if we havent fetched the device ID, go get it now
			if(REGISTRATION_DEVICE_ID == null){
				//cache the device id
				REGISTRATION_DEVICE_ID = getDeviceId();
				
				//if device id cannot be found, return here
				if(REGISTRATION_DEVICE_ID == null){
					// Without a device id nothing can be submitted, so the flow stops here.
					return;
				}
			}
			
			submitToPushServer(true);
		} else {
			if(listener != null) listener.onRegistrationSuccess(C2DMCode.UNREGISTRATION_SUCCESS);
		}
	}
	
	/**
	 * optIn saves the new opt-in value before contacting the service, so a failure flips it back:
	 * a failed opt-in stores false and reports REGISTRATION_ERROR_GENERAL, a failed opt-out stores
	 * true and reports UNREGISTRATION_ERROR_GENERAL.
	 */
	public static void onRegistrationError(){
		
		//if we have already opted in, this is a reg error, otherwise it is an UNreg error
		if(HAS_OPTED_IN){
			setOptIn(false);
			if(listener != null) listener.onRegistrationError(C2DMCode.REGISTRATION_ERROR_GENERAL);
		} else {
			setOptIn(true);
			if(listener != null) listener.onRegistrationError(C2DMCode.UNREGISTRATION_ERROR_GENERAL);
		}
	}
	
	/**
	 * Shows a notification only when a non-empty registration key is known; the tag extra is only
	 * logged here.
	 */
	public static void handleIncomingMessage(Context _context, Intent intent){
		String type = intent.getStringExtra(BetterC2DMManager.FIELD_TAG);
		DLog.v("Received message: type: " + type);
		
		if (REGISTRATION_KEY == null || REGISTRATION_KEY.length() == 0){
			DLog.v("Received message, but registration key is null, so do not display message.");
		} else {
			prepareMessage(_context, intent);
		}
	}
	
	/**
	 * The choice is stored before the request so onRegistrationError can tell which direction
	 * failed; the listener passed here replaces the static one.
	 */
	public static void optIn(boolean is_optin, RegistrationListener _listener){
		//set and save in our app, too
		setOptIn(is_optin);
		
		if(is_optin){
			DLog.v("BELRAVEL C2DM Manager", "Registering with google push server");
			register(context, _listener);
		} else {
			DLog.v("BELRAVEL C2DM Manager", "UNregistering with google push server");
			unregister(context, _listener);
		}
	}
	
	public static NotificationTags getTagData(){
		return tag_data;
	}
	
	public static NotificationTag getTag(String tag_id){
		return tag_data.getTag(tag_id);
	}
	
	public static boolean hasSetting(String tag_id){
		return tag_data.getTag(tag_id).enabled;
	}
	
	/**
	 * Changes one tag in memory and in preferences, then submits the full tag list with
	 * registering false, so the result arrives as onSettingsUpdateSuccess or
	 * onSettingsUpdateError. If a submit is already running, this submit is dropped, though the
	 * preference is still saved.
	 */
	public static void updateSetting(String tag_id, boolean setting, RegistrationListener _listener){
		NotificationTag tag = tag_data.getTag(tag_id);
		tag.enabled = setting;
		listener = _listener;
		
		//update saved prefs
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(tag.pref_string, setting);
		ed.commit();
		
		//now it is safe to submit to server
		submitToPushServer(false);
	}
	
	/**
	 * Batch form: which[i] is set to settings[i], so settings must be at least as long as which.
	 * All values go into one editor and one commit before a single submit.
	 */
	public static void updateSetting(String [] which, boolean [] settings, RegistrationListener _listener){
		listener = _listener;
		
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();
		
		for(int i=0; i<which.length; i++){
			NotificationTag tag = tag_data.getTag(which[i]);
			tag.enabled = settings[i];
			
			//stash for saving in prefs
			ed.putBoolean(tag.pref_string, settings[i]);
		}
		
		//save all to prefs first
		ed.commit();
		
		//now it is safe to submit to server
		submitToPushServer(false);		
	}

	/**
	 * Only starts the push service with the REGISTER intent and returns; the outcome arrives
	 * later. The app extra is a PendingIntent naming this app, and sender is the project id from
	 * resources.
	 */
	private static void register(Context _context, RegistrationListener _listener) {
		DLog.v("BELRAVEL C2DM Manager", "Initilaizing intent for google push service");
		listener = _listener; 
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// A service intent must name its package since API 21; GCM's registration service is in
		// Google Play services.
		registrationIntent.setPackage("com.google.android.gms");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(_context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)); 
		registrationIntent.putExtra("sender", _context.getResources().getString(R.string.google_api_project_id));
		_context.startService(registrationIntent);
	}

	/**
	 * Same as register but with the UNREGISTER intent and no sender extra.
	 */
	private static void unregister(Context _context, RegistrationListener _listener){
		listener = _listener;
		Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		unregIntent.setPackage("com.google.android.gms");
		unregIntent.putExtra("app", PendingIntent.getBroadcast(_context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        _context.startService(unregIntent);
	}
	
	/**
	 * Derives a name-based UUID from the ANDROID_ID bytes, or from the telephony device id for the
	 * listed value, saves it under PREF_REGISTRATION_DEVICE_ID and returns it; the same input
	 * string always gives the same UUID. A null id or encoding failure reports
	 * REGISTRATION_ERROR_DEVICE_ID to the listener and returns null.
	 */
	private static String getDeviceId(){
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		try {
			
			if(android_id == null){
				notifyUserBadId();
				return null;
			}
			
			UUID uuid = null;
			if(!"9774d56d682e549c".equals(android_id)){
				uuid = UUID.nameUUIDFromBytes(android_id.getBytes("utf8"));
			} else {
				//fall back to the telephony device id for the known bad android id
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				final String deviceId = manager != null ? manager.getDeviceId() : null;
				if (deviceId==null) {
					notifyUserBadId();
					return null;
				}
				uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
			}
	
			if(uuid == null){
				return null;
			} else {
				//save this in our prefs for later
				SharedPreferences prefs = getPreferences(context);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString(PREF_REGISTRATION_DEVICE_ID, uuid.toString());
				ed.commit();
				
				return uuid.toString();
			}
		} catch (UnsupportedEncodingException e) {
			notifyUserBadId();
			return null;
		}
	}

	/**
	 * Updates the static flag and the saved preference together so they stay in step.
	 */
	private static void setOptIn(boolean is_optin){
		HAS_OPTED_IN = is_optin;
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(PREF_HAS_OPTED_IN, is_optin);
		ed.commit();
	}

	private static void notifyUserBadId(){
		if(listener != null) listener.onRegistrationError(C2DMCode.REGISTRATION_ERROR_DEVICE_ID);
	}
	
	/**
	 * Synchronized so only one caller can see submitting as false and start a thread; a call made
	 * while a submit is running is dropped, not queued.
	 */
	private static synchronized void submitToPushServer(final boolean registering){
		
		if(submitting){
			DLog.v("BELRAVEL C2DM Manager", "Found to be Submitting and returning"); //if there is a submit going on, do nothing
		} else {
			submitting = true;
			Thread t = new Thread() {
				public void run() {
					DLog.v("BELRAVEL C2DM Manager", "Submit to YC push server: registering: " + registering);
					submitSync(registering);
				}
			};
			t.start();
		}
	}
	
	/**
	 * Runs on the worker thread: builds the JSON body, posts it to url_push_register and maps the
	 * HTTP code to listener callbacks, so listener methods run on this thread.
	 */
	private static void submitSync(boolean registering){
		
			//fetch the required data for the json object
			String device_id = REGISTRATION_DEVICE_ID;
			String app_id = context.getResources().getString(R.string.app_id);
			String reg_key = REGISTRATION_KEY;
			String platform = "ANDROID";
			String version = "1.1";
			
			DLog.v("BELRAVEL C2DM Manager", "calling setTags()");
			String tags = setTags();
			String s_url = context.getResources().getString(R.string.url_push_register);
			
			//build json object
			JSONObject json = new JSONObject();
			// org.json removes a key whose value is null, so a missing device id or token leaves
			// that field out of the body.
			try {
				json.put("id", device_id);
			} catch (JSONException e) {}
			
			try {
				json.put("platform", platform);
			} catch (JSONException e) {}
			
			try {
				json.put("app_id", app_id);
			} catch (JSONException e) {}
			
			try {
				json.put("version", version);
			} catch (JSONException e) {}
			
			try {
				DLog.v("BELRAVEL C2DM Manager", "token being added");
				json.put("token", reg_key);
			} catch (JSONException e2) {
				DLog.v("Caught exception putting token: " + e2.getMessage());
			}
			
			try {
				json.put("tags", tags);
			} catch (JSONException e) {}
			
			DLog.v("BELRAVEL C2DM Manager", "JSON object built");
			
			//send
			Connection conn = ConnectionFactory.getConnection(s_url, ConnectionFactory.RequestMethod.POST, json.toString().getBytes(), null, null, false);
			
			DLog.v("BELRAVEL C2DM Manager", "Sent to server, returned code: [ " + conn.code + " ]");
			
			// Cleared before the callbacks run, so a listener can start a new submit right away.
			submitting = false;
			
			// Only HTTP 200 counts as success; any other code takes the error branch.
			if(conn.code == 200){
				
				if(registering){
					DLog.v("BELRAVEL C2DM Manager", "Successful GCM registration");
					//now it is officially GCM so make it so in prefs
					SharedPreferences prefs = getPreferences(context);
					SharedPreferences.Editor ed = prefs.edit();
					// Marks the upgrade in preferences only; the static HAS_GCM_UPGRADE keeps its
					// value until the next init.
					ed.putBoolean(PREF_HAS_GCM_UPGRADE, true);
					ed.commit();
					
					//notify a success was had
					if(listener != null) listener.onRegistrationSuccess(C2DMCode.REGISTRATION_SUCCESS);
				} else {
					//notify success
					if(listener != null) listener.onSettingsUpdateSuccess();
				}
			} else {
				int code = conn.code;
				DLog.v("BELRAVEL C2DM Manager", "Error submitting to server: code: [ " + code + " ]");
				if(registering){
					// A failed registration undoes the opt-in.
					setOptIn(false);
					//notify an error occurred, unset the opt in data
					if(listener != null) listener.onRegistrationError(C2DMCode.REGISTRATION_ERROR_GENERAL);
				} else {
					//notify this was an error, leave the opt in as is
					if(listener != null) listener.onSettingsUpdateError();
				}
			}
		
	}
	
	/**
	 * Joins the tag_id of every enabled tag with commas in iteration order; for example, enabled
	 * a, disabled b and enabled c give "a,c", and no enabled tags give an empty string.
	 */
	private static String setTags(){
		StringBuffer s = new StringBuffer();
		for(NotificationTag t: tag_data){
			if(t.enabled){
				if(s.toString().length() > 0){
					s.append(",");
				}
				s.append(t.tag_id);
			}
		}
		
		DLog.v("BELRAVEL C2DM Manager", "Set tags to be: " + s.toString());
		return s.toString();
	}

	/**
	 * An empty key counts as not registered, the same test handleIncomingMessage uses.
	 */
	public static boolean isRegistered(){
		return (REGISTRATION_KEY != null && REGISTRATION_KEY.length() > 0);
	}
	
	/**
	 * Turns a push intent into a notification. The message is split on the literal two characters
	 * backslash and n, not on a real newline: "Score\nFinal\nOT" gives the title "Score" and the
	 * body "Final OT " with a trailing space. An empty first part uses push_app_name as the title,
	 * and a null message becomes empty.
	 */
	private static void prepareMessage(Context _context, Intent d){
		String message = d.getStringExtra(BetterC2DMManager.FIELD_MESSAGE);
		if(message == null){
			message = "";
		}
		
		String gameId = d.getStringExtra(BetterC2DMManager.FIELD_GAME_ID);
		String sound = d.getStringExtra(BetterC2DMManager.FIELD_SOUND);
		String tag = d.getStringExtra(BetterC2DMManager.FIELD_TAG);
		String action = d.getStringExtra(BetterC2DMManager.FIELD_ACTION);
		
		DLog.v("Message info: message: " + message + " gameId: " + gameId + " sound: " + sound + " tag: " + tag + " action: " + action);
		
		// The icon is looked up by the resource name read from the config.
		int icon = ResourceCache.retrieveDrawableResourceId(_context, BetterC2DMManager.icon);
		CharSequence tickerText = BetterC2DMManager.ticker_text;
		long when = System.currentTimeMillis();
		
		CharSequence notLine1;
		CharSequence notLine2;
		
		DLog.v("Message to be tokenized: " + message);
		String [] lines;
		
		DLog.v("Index of new line" + message.indexOf("\\n"));
		DLog.v("Index of carriage return" + message.indexOf("\\r"));
		
		lines = NotificationUtils.getLines(message);
		
		if(lines.length > 0){
			if(lines[0].length() > 0){
				notLine1 = lines[0];
			} else {
				notLine1 = _context.getResources().getString(R.string.push_app_name);
			}
		} else {
			notLine1 = "";
		}
		
		// getStringForMessage skips lines[0], so the body holds only the remaining parts.
		if(lines.length > 1){
			notLine2 = NotificationUtils.getStringForMessage(lines, ' ');
		} else {
			notLine2 = "";
		}
		
		//open the notification dialog when the notification is tapped
		Intent intent = new Intent(context, StatusNotificationDialogActivity.class);
		intent.putExtra("notification dialog extra message", message);
		intent.putExtra("notification dialog extra action", action);
		
		// The notification id is used as the request code, so each notification keeps its own
		// PendingIntent and extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, msg_id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notification = new Notification(icon, tickerText, when);
		
		if(sound != null){
			// Example: "Goal.MP3" becomes the raw resource "goal"; "default" or a name without a
			// period uses the system default sound.
			int i_period = sound.lastIndexOf(".");
			
			//use the default sound when it is asked for or when the sound name has no file extension
			if(sound.equals(BetterC2DMManager.VALUE_DEFAULT) || i_period == -1){
				notification.defaults |= Notification.DEFAULT_SOUND; 
			} else {
				// Raw resource names are lowercase, so the name is lowercased before the extension
				// is cut.
				sound = sound.toLowerCase();
				
				//cut off the extension
				sound = sound.substring(0, i_period);
				Uri s = Uri.parse("android.resource://" + _context.getPackageName() + "/raw/" + sound);
				
				notification.sound = s;
			}
		} else {
			notification.defaults |= Notification.DEFAULT_SOUND; 
		}
		
		notification.setLatestEventInfo(context, notLine1, notLine2, contentIntent);
		
		BetterC2DMManager.dispatchMessage(notification);

	}
	
	/**
	 * Adds default lights and auto-cancel, then posts under msg_id and increments it, so each
	 * notification gets a new id (100, 101, ...) and none replaces an earlier one; prepareMessage
	 * used the same value as the PendingIntent request code.
	 */
	private static void dispatchMessage(Notification notification) {
		DLog.v("Dispatching Message");

		notification.number = 0;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.notify(msg_id++, notification);
	}

	public static class NotificationUtils {
		
		/**
		 * Splits on each literal backslash-n pair into count+1 parts, so the result is never
		 * empty: "A\nB" gives ["A","B"], "A\n" gives ["A",""], and text with no pair comes back as
		 * a single element.
		 */
		public static String [] getLines(String message){
			String new_line_identifier =  "\\n";
			int count = NotificationUtils.getCount(message, new_line_identifier);
			
			DLog.v("Count: " + count);
			
			String [] lines = new String[count + 1];

			//iterate over the buffer, look for each literal "\n" escape sequence
			//divide resultant string
			//add this safe substring to our list
			//set message buffer to be all characters after the separator
			for(int i=0; i<count; i++){
				
				int index = message.indexOf(new_line_identifier);
				
				String line = message.substring(0, index);
				DLog.v("Line: " + line);
				
				//trim out prefix and separator
				message = message.substring(index+new_line_identifier.length());
				
				lines[i] = line;
			}
			lines[count] = message;
			
			return lines;
		}
		
		/**
		 * Joins lines from index 1 on, adding delim after each, so ["A","B","C"] with ' ' gives "B
		 * C "; a one-element array returns that element.
		 */
		public static String getStringForMessage(String [] lines, char delim){
			String line = "";
			
			if(lines.length == 1){
				line = lines[0];
			} else {
				for(int i=1; i<lines.length; i++){
					line += (lines[i] + delim);
				}
			}
			return line;
		}
		
		/**
		 * Counts non-overlapping plain-text matches of the second argument, found with indexOf
		 * rather than a regular expression and resuming after each match: "x\n\ny" has two.
		 */
		private static int getCount(String s, String regex){
			int ind_start = 0;
			int count = 0;
			
			while(ind_start != -1){
				ind_start = s.indexOf(regex, ind_start);
				if(ind_start != -1){
					count++;
					ind_start += (regex.length());
				}
			}
			return count;
		}
	}
	
	
}
