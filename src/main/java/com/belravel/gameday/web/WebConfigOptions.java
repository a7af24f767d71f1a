package com.belravel.gameday.web;

import android.webkit.WebSettings;

import java.io.Serializable;
import java.util.HashMap;

/**
 *
 * This class will hold the current configuration options used by the WebActivity and its WebFragment.  
 *  
 *
 */
public class WebConfigOptions implements Serializable {
	private static final long serialVersionUID = 5702882708280367242L;
	/** Url to load in the web view*/
	public static final String EXTRA_URL = "Web activity extra url";
	/** String that is only needed if this url should be treated as "callback":
	 * pages loaded from the same authority as this url are detected as the callback.
	 */
	public static final String EXTRA_CALLBACK_URL = "Web activity extra callback url";
	public static final String EXTRA_TITLE = "Web activity extra title";
	public static final String EXTRA_ANALYTICS_MAJOR_RES = "Web activity extra analytics major res";
	public static final String EXTRA_ANALYTICS_MINOR_RES = "Web activity extra analytics minor res";
	public static final String EXTRA_HEADERS = "Web activity extra headers";
	public static final String EXTRA_WIDE_VIEWPORT = "Web Activity extra wide viewport";
	public static final String EXTRA_MAP = "Web activity extra map";
	public static final String EXTRA_HTTP_POST = "Web activity http post";
	public static final String EXTRA_HTTP_POST_DATA= "Web activity http post data";
	public static final String EXTRA_OVERVIEW_MODE = "Web Activity extra overview mode";
	/** Default false*/
	public static final String EXTRA_LOCK_PORTRAIT = "Web Activity extra lock portrait";
	
	/** Default true.  Indicates whether or not the Local Storage features of Android's Web Kit is enabled in this webView*/
	public static final String EXTRA_ENABLE_STORAGE = "Web Activity extra enable storage";
	
	/** 
	 * Boolean that indicates if geo location is enabled */
	public static final String EXTRA_ENABLE_GEO = "Web Activity extra enable geolocation";
	
	public static final String EXTRA_DEFAULT_ZOOM = "Web Activity extra default zoom";
	
	
	public WebConfigOptions(String url, String title, String analyticsMajorString, String analyticsMinorString) {
		this.url = url;
		this.title = title;
		this.analyticsMajorRes = analyticsMajorString;
		this.analyticsMinorRes = analyticsMinorString;
	}
	
	public WebConfigOptions() {
	}
	
	
	public String url = "";
	public String callback_url = "";
	public String title = "";
	public String analyticsMajorRes = "";
	public String analyticsMinorRes = "";
	public boolean enable_storage = true;
	public boolean wide_viewport = true;
	public boolean overview_mode = true;
	public boolean enable_geo;
	public boolean isPost;
	public byte[] postData;
	public boolean lock_portrait;
	public boolean popup;
	
	public WebSettings.ZoomDensity default_zoom = null;
	
	protected HashMap<String, String> map;

}
