package com.belravel.gameday.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.NetworkUtilities;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.YCUrl;
import com.belravel.gameday.util.YCUrlResolver;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Use the {@link WebFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class WebFragment extends YinzFragment implements View.OnClickListener {
    
    public static final String ARGUMENT_CONFIG_OPTIONS = "Web Fragment Config Options";
    public static final String SAVE_CONFIG_OPTIONS = "Save Web Fragment Config Options";
	
	public static WebFragment newInstance(WebConfigOptions data) {
		WebFragment f = new WebFragment();
		Bundle args = new Bundle();
		
		// A null data leaves the key absent, and onCreate then falls back to a fresh
		// WebConfigOptions.
		if (data != null)
			args.putSerializable(ARGUMENT_CONFIG_OPTIONS, data);
    	f.setArguments(args);
    	return f;
    }
    

	public WebFragment() {
    	// Required empty public constructor
    }
    
    public enum ParamType { 
        TYPE_UNIQUE, TYPE_VENUE, TYPE_CUSTOM;
        
		/**
		 * Only the exact names TYPE_UNIQUE and TYPE_VENUE select those types; any other map value,
		 * such as "en", is TYPE_CUSTOM and is sent literally as the parameter value.
		 */
		public static ParamType fromString(String s) {
        	if (s.equals("TYPE_UNIQUE")) return TYPE_UNIQUE;
        	else if (s.equals("TYPE_VENUE")) return TYPE_VENUE;
        	else return TYPE_CUSTOM;
        }
     }
    
	
	protected WebConfigOptions options;
	protected String url, callback_url, title, analyticsMajorRes, analyticsMinorRes;
	protected boolean isPost, loading, wide_viewport, overview_mode, enable_geo, lock_portrait, enable_storage, popup;
	protected WebSettings.ZoomDensity default_zoom = null;
	protected byte[] postData;
	protected HashMap<String, String> map;
	
	
	@SuppressWarnings("unused")
	private View rootView, backButton, forwardButton;
	
	public WebView webView;
	public TextView titleView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	
		// Options saved by onSaveInstanceState take precedence over the arguments, so a recreated
		// fragment keeps the options it ran with.
		if (savedInstanceState != null) {
			options = (WebConfigOptions)savedInstanceState.getSerializable(SAVE_CONFIG_OPTIONS);
		}
		
		super.onCreate(savedInstanceState);
		
		if (options == null) {
			options = (WebConfigOptions)this.getArguments().get(ARGUMENT_CONFIG_OPTIONS);
			// With neither source, default options with an empty url are used.
			if (options == null) {
				options = new WebConfigOptions();
			}
		}
		
		
	}
	
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.web_fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// webView must be set here because setupAndLoad, called later from onActivityCreated,
		// configures it.
		webView = (WebView)rootView.findViewById(R.id.web_view);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DLog.v("Calling on aacitivty load");
		setupAndLoad();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (options != null) {
			outState.putSerializable(SAVE_CONFIG_OPTIONS, options);
		}		
	}

	
	@Override
	public void onResume() {
	    // createInstance runs in setupAndLoad from onActivityCreated, which precedes onResume, so
	    // the sync manager exists when sync starts; sync stops again in onPause.
	    CookieSyncManager.getInstance().startSync();
		
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		CookieSyncManager.getInstance().stopSync();
		super.onPause();
	}
	
	public void setupAndLoad() {
		
		// Options are copied into fields so the client callbacks and the query-string code below
		// can read them directly.
		url = options.url;
		title = options.title;
		
		isPost = options.isPost;
		postData = options.postData;
		analyticsMajorRes = options.analyticsMajorRes;
		analyticsMinorRes = options.analyticsMinorRes;
		wide_viewport = options.wide_viewport;
		overview_mode = options.overview_mode;
		enable_geo = options.enable_geo;
		enable_storage = options.enable_storage;
		lock_portrait = options.lock_portrait;
		callback_url = options.callback_url;
		map = options.map;
		
		// Zoom defaults to FAR when default_zoom is null; JavaScript is always enabled, while
		// viewport, overview mode and DOM storage follow the options.
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDefaultZoom(default_zoom != null ? default_zoom : WebSettings.ZoomDensity.FAR);
		
		
		settings.setUseWideViewPort(wide_viewport);
		settings.setLoadWithOverviewMode(overview_mode);
		
		settings.setDomStorageEnabled(enable_storage);
		settings.setJavaScriptEnabled(true);
		
		// The chrome client, which also routes JS console output to DLog, is installed only when
		// geolocation is enabled.
		if (enable_geo) {
			DLog.v("Enabling geo in webview");
			settings.setGeolocationEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
            	@Override
            	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
					DLog.v("JS Console: " + message + " -- From line "
	                         + lineNumber + " of "
	                         + sourceID);
            	}
            	@Override
            	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            		DLog.v("Calling back onGeoLocationPermissionShowPrompt: origin: " + origin);
            		Activity activity = getActivity();
            		// Every path answers the callback once, with retain false, so the choice is
            		// not kept for later requests. With no activity, or a window that can no
            		// longer show dialogs, the request is denied.
            		if (activity == null) {
            			callback.invoke(origin, false, false);
            			return;
            		}
            		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            		builder.setTitle("Location");
            		builder.setMessage(origin + " would like to use your location.");
            		builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				callback.invoke(origin, true, false);
            			}
            		});
            		builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
            			public void onClick(DialogInterface dialog, int which) {
            				callback.invoke(origin, false, false);
            			}
            		});
            		// Dismissing the dialog without pressing a button counts as a deny.
            		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            			public void onCancel(DialogInterface dialog) {
            				callback.invoke(origin, false, false);
            			}
            		});
            		try {
            			builder.create().show();
            		} catch (WindowManager.BadTokenException e) {
            			callback.invoke(origin, false, false);
            		}
            	}
            });
		}
		else {
			DLog.v("NOT enabling geo in webview");
		}
		

		settings.setPluginState(WebSettings.PluginState.ON);
		
		webView.setWebViewClient(new YinzWebViewClient());
		
		webView.setVerticalScrollbarOverlay(true);

		webView.overlayVerticalScrollbar();
		
		// Append the configured parameters to the url as a query string
		if(map != null && !map.isEmpty()){
        	StringBuffer UrlBuffer = new StringBuffer(url);
        	UrlBuffer.append("?"); 
        	for(Map.Entry<String, String> param: map.entrySet()){
	        	if(ParamType.fromString(param.getValue()) == ParamType.TYPE_VENUE){ 
	        		Log.d("param", "type venue");
	        		Log.d("param", "In Venue = " + Config.inVenue());
	        		String s1 = Config.inVenue()?"=1&":"=0&";
	        		UrlBuffer.append(param.getKey() + s1);
	        	}else if(ParamType.fromString(param.getValue()) == ParamType.TYPE_UNIQUE){ 
	        		Log.d("param", "type unique id");
	        		UrlBuffer.append(param.getKey() + "=" + AnalyticsManager.getUserId(getActivity().getApplicationContext()) + "&");
	        	}else{ 
	        		Log.d("param", "custom type");
	        		UrlBuffer.append(param.getKey() + "=" + param.getValue() + "&");
	        	}
        	}
        	// Each entry ends with &, so the last one is dropped; the map is non-empty here, so
        	// one is always present.
        	UrlBuffer.deleteCharAt(UrlBuffer.lastIndexOf("&"));
        	url = UrlBuffer.toString();
        	Log.d("param", "url = " + url);
        }

		// onLoadBegin is sent before the load call starts, and its matching onLoadComplete comes
		// from onPageFinished.
		CookieSyncManager.createInstance(getActivity());
		final Activity a = getActivity();
		if (a != null && a instanceof LoadingFragment.LoadListener) {
			((LoadingFragment.LoadListener)a).onLoadBegin();
		}
		// isPost sends postData with postUrl; otherwise a plain GET is made via loadUrl.
		if (isPost) {
			DLog.v("Calling postUrl is WebVew: url: postData is null:" + (postData == null));
			webView.postUrl(url, postData);
		}
		else {
			DLog.v("Calling url in WebView: url: " + url);
			webView.loadUrl(url);
		}
	
		if (titleView != null) {
			titleView.setText(options.title);
		}
		
		
	}
	
	protected void setUseWideViewPort(WebSettings settings) {
	}
	
	protected void setLoadWithOverviewMode(WebSettings settings) {
	}
	
	
	
	private class YinzWebViewClient extends WebViewClient {
		/**
		 * Returning true keeps the WebView from loading the url, and false lets it load normally,
		 * as happens for every url not matched below.
		 */
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			
			DLog.v("WebViewActivity callback shouldOverride for url: " + url);
			
			
			if (url.startsWith("yc://action/JS_ALERT")) { //This is the JS_CALLBACK hook

				DLog.v("FOund callback for popup");
				
				URL u;
				try {
					// java.net.URL has no handler for yc:, and the query reads the same under http:.
					u = new URL(url.replaceFirst("^yc:", "http:"));
				} catch (MalformedURLException e) {
					e.printStackTrace();
					// A malformed url is still consumed, so the WebView does not try to load it.
					return true;
				}
				
				String title = NetworkUtilities.getQueryParameterValue(u, "title");
				String message = NetworkUtilities.getQueryParameterValue(u, "message");
				final String callback = NetworkUtilities.getQueryParameterValue(u, "js_callback");
				
				DLog.v("Foudn parameters: " + title + " " + message + " " + callback);
				
				Popup.actionPopup(getActivity(), title, message, new Runnable() {
					public void run() {
						webView.loadUrl("javascript:" + callback);
					}
				}, "OK");
				

				return true;
			}
			else if (url.startsWith("yc://feature/LOC")) {
				// LOC links are passed back to the WebView to load.
				return false;
			}
			else if (url.startsWith("yc://feature/VENUE")) {
				// VENUE links go to YCUrlResolver with the activity instead of the WebView.
				YCUrl ycUrl = new YCUrl(url);
				YCUrlResolver.resolveUrl(ycUrl, getActivity());
				return true;
			}
			
			
			return false;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DLog.v("WebViewActivity callback onPageStarted for url: " + url);
			// loading stays true until onPageFinished or onReceivedError clears it; WebActivity
			// reads it through isLoading.
			loading = true;
			
			// Pages whose authority (host and port) matches callback_url's are detected here. An
			// empty callback_url skips the check, and a parse failure of either url nulls both and
			// skips it too.
			if (callback_url != null && callback_url.length() > 0) {
				URL callback = null, page_url = null;
				
				try {
					callback = new URL(callback_url);
					page_url = new URL(url);
				} catch (MalformedURLException e) {
					DLog.v("Problem creating callabck URL");
					callback = null;
					page_url = null;
					e.printStackTrace();
				}
				
				if (callback != null) {
					String auth = callback.getAuthority();
					String url_auth = page_url.getAuthority();
					
					DLog.v("Callback Url authority: " + auth);
					DLog.v("Page Url authority: " + url_auth);
					
					if (auth.equals(url_auth)) {
						DLog.v("***Found callback and handling it");
					}
				}
				
			}
			
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			DLog.v("WebViewActivity callback onPageFinished for url: " + url);
			loading = false;
			Activity a = getActivity();
			// The activity hears onLoadComplete only from here; onReceivedError clears loading
			// without notifying it.
			if (a != null && a instanceof LoadingFragment.LoadListener)
				((LoadingFragment.LoadListener)a).onLoadComplete();
			
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			 DLog.v("WebView Error: code: " + errorCode + " description: " + description + " failing url: " + failingUrl);
			 loading = false;
		}
		
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	@Override
	public void onClick(View view) {
		if (view.equals(backButton))
			back();
		else if (view.equals(forwardButton))
			forward();
		else
			super.onClick(view);
	}
	
	/**
	 * Returns true only when history allowed going back, letting WebActivity.onBackPressed fall
	 * through to the default otherwise.
	 */
	public boolean back() {
		boolean handledBackPress = false;
		if (webView.canGoBack()) {
			webView.goBack();
			handledBackPress = true;
		}
		
		return handledBackPress;
	}
	
	/**
	 * Same contract as back, for forward history.
	 */
	public boolean forward() {
		boolean handledForwardPress = false;
		if (webView.canGoForward()) {
			webView.goForward();
			handledForwardPress = true;
		}
		return handledForwardPress;
	}
	
	public WebView getWebView() {
		return webView;
	}
	
	public void refresh() {
		webView.reload();
	}
	
	public class WebInterface {
		private Context mContext;
		
		WebInterface(Context c) {
			mContext = c;
		}
		/**
		 * The context must be an Activity: it is cast to one so that show runs on the UI thread,
		 * whatever thread calls this.
		 */
		public void nativeAlert(String message) {

			final AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setTitle("Colts Points");
			ab.setMessage(message);
			ab.setPositiveButton("OK", null);
			((Activity)mContext).runOnUiThread(new Runnable(){
				public void run(){
					try{
						ab.create().show();
					}catch(WindowManager.BadTokenException e){
						// the activity window is no longer valid; skip the dialog
					}
				}
			});
			
		}
	}
	
	@Override
	public boolean usesSimpleAnalytics() {
		return false;
	}
	
	
}
