/*
 * Hands out ads to screens in two modes, chosen by STATIC_ADS. In static mode, ads come from a raw
 * XML resource loaded once, and a counter saved in shared preferences controls how often one is
 * returned. In dynamic mode, one AdRecord per major resource is cached in a shared map. A
 * background thread fills each record from the ad server and then reports the sponsor, the inline
 * ads and the next rotating ad to the record's listener. loadService must run before any other
 * call, because the static methods and AdRecord.nextAd read the single instance.
 */
package com.belravel.common.android.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.CarrierData;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class AdService {
	
	private static final String PREF_NAME = "ad service preferences";
	private static final String PREF_AD_FREQ = "ad service pref ad frequency";
	
	public static Context context;
	/**
	 * Filled with the text of each Screen node when static ads are loaded.
	 */
	public static ArrayList<String> adScreens = new ArrayList<String>();
	private static AdService instance;
	public static int FREQUENCY_FACTOR = 1;
	public static boolean LOCATION_ADS_ENABLED = false;
	public static boolean STATIC_ADS;
	/**
	 * Records keyed by major resource; every read and write of the map is done while synchronized
	 * on it, since request threads read it too.
	 */
	private static HashMap<String, AdRecord> ad_records = new HashMap<String, AdRecord>();
	
	public static String AD_SERVER_BASE_URL = "http://ads-server.example/";
	public static String AD_SERVER_VERSION = "1.4.0";
	public static String PARAM_VALUE_APP_ID = "";
	public static String PARAM_VALUE_APP_VERSION = "";
	public static String PARAM_VALUE_CARRIER = "";
	
	
	private SharedPreferences preferences;
	
	private ArrayList<AdData> static_ads;
	private int freq_counter;
	private Random random, show_random;
	
	public static class AdRecord {
		
		public DynamicAdData ads;
		public volatile AdListener listener;
		public long expiration;
		public int index;
		
		public AdRecord(AdListener listener) {
			index = -1;
			this.listener = listener;
		}
		
		/**
		 * The expiration text is a duration in milliseconds added to the current time, so "60000"
		 * makes the record expire one minute from now. Text that does not parse sets expiration to
		 * 0, so expired() is true at once and the next request for this resource fetches again.
		 */
		public synchronized void setData(DynamicAdData data) {
			this.ads = data;
			try {
				this.expiration = System.currentTimeMillis() + Long.parseLong(data.expiration);
			} catch (NumberFormatException e) {
				this.expiration = 0;
				e.printStackTrace();
			}
		}
		
		public synchronized DynamicAd getSponsor() {
			if (this.ads == null) return null;
			DynamicAd sponsor = this.ads.page_sponsor;
			if (sponsor == null || sponsor.isBlank()) return null;
			return sponsor;
		}
		
		public synchronized InlineAds getInlines() {
			if (this.ads == null) return null;
			InlineAds inlines = this.ads.inlineAds;
			if (inlines == null || inlines.isEmpty()) return null;
			return inlines;
		}
		
		/**
		 * Rotates through the ads round-robin from a random starting point. For example, with 3
		 * ads and a random start of 2, it returns ad 2 and wraps the index to 0, so the next calls
		 * return ads 0 and then 1. A blank or null slot still advances the index but returns null.
		 */
		public synchronized DynamicAd nextAd() {
			if (this.ads == null || this.ads.size() == 0) {
				if (this.ads == null) {
					DLog.v("ADS", "nextAd() returning NULL because ads is NULL");
				} else {
					DLog.v("ADS", "nextAd() returning NULL because ads.size() is 0");
				}
				return null;
			}
			DLog.v("ADS", "Ads size: " + this.ads.size());
			if (this.index == -1) {
				// Uses the shared service's Random, so loadService must already have created the
				// instance.
				this.index = instance.random.nextInt(this.ads.size());
				DLog.v("ADS", "Ad index was found to be -1.  Now set to: " + this.index);
			}
			DLog.v("ADS", "Current ad index: " + this.index);
			DynamicAd ad = this.ads.get(this.index);
			if (ad != null) DLog.v("ADS", "Ad info: blank: " + ad.isBlank() + " id: " + ad.id + " title: " + ad.title);
			this.index++;
			this.index %= this.ads.size();
			return (ad == null || ad.isBlank()) ? null : ad;
		}
		
		public synchronized boolean expired() {
			return System.currentTimeMillis() > this.expiration;
		}
	}
	
	public static interface AdListener {
		
		public void onAdReceived(DynamicAd ad);		
		public void onInlineAdsReceived(InlineAds inlines);
		public void onSponsorReceived(DynamicAd ad);
		public void onAdError();
		
	}
	
	/**
	 * Creates the single instance only on the first call; later calls, with a different context or
	 * XML, are ignored.
	 */
	public static void loadService(Context context, int adXml) {
		if (instance == null) {
			instance = new AdService(context, adXml);
		}
	}
	
	public static interface AdMediaListener {
		public void onMediaAdClicked(DynamicAd ad);
	}
	
	/**
	 * Seeds both random generators from the clock and restores the saved frequency counter. The
	 * XML resource is parsed only when STATIC_ADS was set before this runs.
	 */
	private AdService(Context context, int adXml) {
		AdService.context = context;
		random = new Random(System.currentTimeMillis());
		show_random = new Random(System.currentTimeMillis());
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		freq_counter = preferences.getInt(PREF_AD_FREQ, 0);
		if (STATIC_ADS) {
			loadAds(context, adXml);
		}
		if (PARAM_VALUE_APP_ID.length() == 0) {
			try {
				PARAM_VALUE_APP_ID = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				DLog.e("Error getting package name", e);
				PARAM_VALUE_APP_ID = "";
			}
		}
	}
	
	public static AdData getNextAd() {
		return instance.nextStaticAd();
	}
	
	/**
	 * In static mode, does nothing, and the listener is never called. A cached record that has not
	 * expired takes the new listener and answers it at once on the caller's thread. Otherwise, a
	 * fresh record replaces the old one, and a thread fetches from the server, so the callbacks
	 * arrive later on that thread.
	 */
	public static void getNextAd(String res_major, String res_minor, AdListener listener) {
		if (STATIC_ADS) return;
		AdRecord record;
		synchronized (ad_records) { record = ad_records.get(res_major); }
		DLog.v("ADS", "Found record for res major: " + res_major + " found: " + (record != null));
		if (record != null && !record.expired()) {
			record.listener = listener;
			listener.onSponsorReceived(record.getSponsor());
			listener.onInlineAdsReceived(record.getInlines());
			DLog.v("ADS", "FOund record and record not expired and calling next ad ");
			listener.onAdReceived(record.nextAd());
		} else {
			DLog.v("ADS", "Adding new record for res major: " + res_major);
			synchronized (ad_records) { ad_records.put(res_major, new AdRecord(listener)); }
			AdServerRequestThread ad_thread = new AdServerRequestThread(res_major, res_minor);
			ad_thread.start();
		}
	}
	
	/**
	 * Reads only the record cached under "HOME", whatever res_major is, and rotates through that
	 * record's preroll records for the given channel. It returns the chosen ad's video URL, or
	 * null when any step in the chain is missing.
	 */
	public static String getNextPreroll(String res_major, String channel) {
		String error_tag="PREROLL";
		AdRecord temp;
		synchronized (ad_records) { temp = ad_records.get("HOME"); }
		if (temp != null) {
			if(temp.ads!=null){
				DynamicAdData tempAds = temp.ads;
				if(tempAds.preRolls!=null){
					HashMap<String, AdRecord> tempPreRolls = tempAds.preRolls;
					if(tempPreRolls.get(channel)!=null){
						AdRecord channelRecord = tempPreRolls.get(channel);
						DynamicAd preroll_ad = channelRecord.nextAd();
						if(preroll_ad!=null){
							if(preroll_ad.video_url!=null){
								return preroll_ad.video_url;
							}else
								DLog.v(error_tag, "null video_url ");
						}
						else
							DLog.v(error_tag, "nextAd() not OK");
					}else
						DLog.v(error_tag, "null channel id "+channel);
				}else 
					DLog.v(error_tag, "preRolls is NULL");
			}else 
				DLog.v(error_tag, "ads is NULL");
		}
		DLog.v(error_tag, "Returning NULL");
		return null;
	}
	
	private void loadAds(Context context, int adXml) {
		static_ads = new ArrayList<AdData>();
		Node root = NodeFactory.nodeFromRawXmlResource(context, adXml);
		for (Node ad_node : root.getChildrenWithName("Ad")) {
			static_ads.add(new AdData(ad_node));
		}
		for (Node screen_node : root.getChildrenWithName("Screen")) {
			adScreens.add(screen_node.text);
		}
	}
	
	/**
	 * Returns an ad only when the stored counter is 0, then advances the counter modulo
	 * FREQUENCY_FACTOR and saves it, so the rhythm carries over between launches. With
	 * FREQUENCY_FACTOR 3, the counter runs 0, 1, 2, 0, …, so every third call returns a random ad
	 * and the others return null.
	 */
	private AdData nextStaticAd() {
		if (!STATIC_ADS) return null;
		int counter = freq_counter;
		freq_counter++;
		if (freq_counter == FREQUENCY_FACTOR) {
			freq_counter = 0;
		}
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(PREF_AD_FREQ, freq_counter);
		edit.commit();
		if (counter == 0) {
			return static_ads.get(random.nextInt(static_ads.size()));
		}
		return null;
	}
	
	
	private static class AdServerRequestThread extends Thread {
		
		String resource_major;
		String resource_minor;
		
		public AdServerRequestThread(String res_major_id, String res_minor_id) {
			resource_major = res_major_id;
			resource_minor = res_minor_id;
		}
		
		@Override
		public void run() {
			String server_url = AD_SERVER_BASE_URL;
			// Adds a trailing slash only when the base URL ends in ".com".
			if (server_url.endsWith(".com")) server_url += "/";
			AdRecord record;
			synchronized (ad_records) { record = ad_records.get(resource_major); }
			// The record is looked up again here; if it has been removed from the map, no request
			// is sent.
			if (record == null) return;
			if (resource_major == null) resource_major = "";
			if (resource_minor == null) resource_minor = "";
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("application", PARAM_VALUE_APP_ID);
			params.put("app_version", PARAM_VALUE_APP_VERSION);
			try {
				String os_version = Build.VERSION.RELEASE;
				params.put("os_version", os_version);
			} catch (Exception e) { }
			params.put("carrier", CarrierData.getCarrierString());
			params.put("platform", "Android");
			params.put("os", "Android");
			params.put("ff", BaseConfig.isTABLET ? "tablet" : "mobile");
			params.put("width", String.valueOf(BaseConfig.getCurrentDisplayWidth(context)));
			params.put("major", resource_major);
			params.put("minor", resource_minor);
			params.put("in_venue", String.valueOf(BaseConfig.inVenue()));
			params.put("ad_server_version", AD_SERVER_VERSION);
			params.put("format", "XML");
			// With location ads on, the connection factory's geo parameters are added; otherwise
			// the keys "a", "b" and "error" are sent empty.
			if (LOCATION_ADS_ENABLED) {
				params.putAll(ConnectionFactory.GEO_PARAMETERS);
			} else {
				params.put("a", "");
				params.put("b", "");
				params.put("error", "");
			}
			DLog.v("ADS", "Sending request");
			Connection connection = ConnectionFactory.getConnection(server_url, ConnectionFactory.RequestMethod.GET, null, null, params, false, true);
			// On success, the parsed data is stored before the three listener callbacks, so they
			// read the new sponsor, inlines and rotation. Without data, only onAdError is called,
			// and the record stays without ads.
			if (connection.data != null) {
				DynamicAdData ad_data = new DynamicAdData(NodeFactory.nodeFromBytes(connection.data));
				DLog.v("ADS", "Ad data: " + NodeFactory.nodeFromBytes(connection.data).toNetworkString());
				record.setData(ad_data);
				record.listener.onSponsorReceived(record.getSponsor());
				record.listener.onInlineAdsReceived(record.getInlines());
				record.listener.onAdReceived(record.nextAd());
			} else {
				DLog.v("Connection response code for ad server: " + connection.code);
				record.listener.onAdError();
			}
		}
	}
}
