/*
 * Maps app screens to Adobe Mobile analytics page names and context data. init stores the context,
 * hands the application context to Config, loads one ContextVariables per Page element of the
 * sections XML resource keyed by its ResourceMajor attribute, and derives the site name from the
 * app id. The trackPageView overloads and trackMenuClick look up that shared static table, merge
 * extra values into the cached entry, and send the result through Analytics.trackState or
 * trackAction. Because they read the table that init builds, init must run first.
 */
package com.belravel.common.android.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.HashMap;
import java.util.Locale;

public class AdobeManager {

	public static final String TAG = "AdobeAnalytics";
	
	/**
	 * Must be assigned the raw XML resource id before init is called, because init reads the
	 * sections config from it.
	 */
	public static int RESOURCE_ID_ADOBE_SECTIONS_CONFIG;
	
	public static boolean ADOBE_ENABLED = false;
	
	public static final String MENU_RES_ID = "MENU";
	public static final String MENU_ITEM_RES_ID = "MENU_ITEM";
	
	private static Context context;
	
	/**
	 * Set by init and used as the first segment of getPageName() and as the site_name value in
	 * toMap. Until then it is empty.
	 */
	private static String site_name = "";
	
	/**
	 * Context variables for adobe analytics tracking
	 */
	public static class ContextVariables {
		
		public String site_section = "";
		public String site_subsection = "";
		public String page_type = "";
		public String page_detail = "";
		
		/**
		 * Lives on the cached instance across tracking calls, so values added for one page view
		 * are still sent by later ones unless a later call sets the same key.
		 */
		private HashMap<String, Object> extraVars = new HashMap<String, Object>();
		
		public ContextVariables(Node n) {
			site_section = n.getAttributeWithName("SiteSection");
			site_subsection = n.getAttributeWithName("SubSection");
			page_type = n.getAttributeWithName("PageType");
		}
		
		/**
		 * Leaves out the site name and uses the given detail rather than the stored one. For
		 * example, section News, subsection Local, type Article and detail Story give
		 * News:Local:Article:Story, and a null or empty detail drops the last segment.
		 */
		public String getPageName(String pageDetail) {
			String str = "" + site_section + ":" + site_subsection + ":" + page_type;
			if (pageDetail != null && pageDetail.length() > 0) {
				str += ":" + pageDetail;
			}
			return str;
		}
		
		/**
		 * Uses the same format prefixed with site_name and takes the stored page_detail. With site
		 * name app and an empty detail this yields app:News:Local:Article.
		 */
		public String getPageName() {
			String str = "" + site_name + ":" + site_section + ":" + site_subsection + ":" + page_type;
			if (page_detail != null && page_detail.length() > 0) {
				str += ":" + page_detail;
			}
			return str;
		}
		
		public void setPageDetail(String        detail      ) {this.page_detail = detail;}
		public void setExtraVar  (String key  , Object value) {this.extraVars.put(key, value);}
		/**
		 * Copies every entry into extraVars, replacing values already stored under the same keys.
		 * extras must not be null.
		 */
		public void setExtraVars (HashMap<String,Object> extras) {
			for (String key : extras.keySet()) {
				extraVars.put(key, extras.get(key));
			}
		}
		
		/**
		 * The fixed keys are written first and extraVars last, so an extra var named like
		 * page_type overrides the attribute-derived value in the returned map.
		 */
		public HashMap<String, Object> toMap() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
	        map.put("cms_name"      , "belravel");
	        map.put("site_name"     , site_name);
	        map.put("site_section"  , site_section);
	        map.put("site_subsection", site_subsection);
	        map.put("page_type"     , page_type);
	        if (page_detail != null && page_detail.length() > 0) {
	        	map.put("page_detail"   , page_detail);
	        }
	        for (String key : extraVars.keySet()) {
	        	map.put(key, extraVars.get(key));
	        }
			
			return map;
		}
	}
	
	/**
	 * table of context variables keyed by resource major
	 */
	public static HashMap<String,ContextVariables> context_variables;
	
	/**
	 * Sets up the context variables using the configuration in the sections config raw XML resource
	 */
	public static void init(Context c, String app_id) {
		context = c;
	    Config.setContext(context.getApplicationContext());
		context_variables = new HashMap<String,AdobeManager.ContextVariables>();
		
		Node root = NodeFactory.nodeFromRawXmlResource(c, RESOURCE_ID_ADOBE_SECTIONS_CONFIG);
		for (Node page : root.getChildrenWithName("Page")) {
			// A repeated ResourceMajor replaces the earlier Page entry.
			context_variables.put(page.getAttributeWithName("ResourceMajor"), new ContextVariables(page));
		}
		
		site_name = siteNameFromAppId(app_id);
	}
	
	/**
	 * Lowercases with Locale.US so the result does not depend on the device locale; for example,
	 * ABC_Team becomes abc_team. For ids with the checked prefix, replace removes every occurrence
	 * of the prefix plus underscore, not only the leading one.
	 */
	public static String siteNameFromAppId(String app_id) {
		if (app_id.startsWith("NFL")) {
			return app_id.replace("NFL_", "").toLowerCase(Locale.US);
		}
		return app_id.toLowerCase(Locale.US);
	}
	
	public interface LoadingAdobeTracker {
		public HashMap<String,Object> getLoadedAdobeExtraVars();
	}
	
	/**
	 * Returns true when the activity implements LoadingAdobeTracker and so can supply its own
	 * extra vars through getLoadedAdobeExtraVars.
	 */
	public static boolean isVariableLoadingPageView(Activity a) {
		return (a instanceof LoadingAdobeTracker);
	}
	
	/**
	 * Tracks a page view of the given Adobe page type, plus any extra key/value pairs you specify
	 * @param extraVars any pairs included here will override any pairs sent from the previous page (unless overridden again)
	 */
	public static void trackPageView(String resourceMajor, String pageDetail, HashMap<String,Object> extraVars, HashMap<String,Object> moreExtraVars) {
		ContextVariables vars = context_variables.get(resourceMajor);
		if (vars != null) {
			// moreExtraVars are merged here, before the private overload merges extraVars, so on a
			// shared key the value from extraVars wins.
			if(moreExtraVars!=null) vars.setExtraVars(moreExtraVars);
			trackPageView(resourceMajor, pageDetail, extraVars, vars);
		} else {
			DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Cannot report page view.!!!");
		}
	}
	
	public static void trackPageView(String resourceMajor, String pageDetail, HashMap<String,Object> extraVars) {
		ContextVariables vars = context_variables.get(resourceMajor);
		if (vars != null) {
			trackPageView(resourceMajor, pageDetail, extraVars, vars);
		} else {
			DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Cannot report page view.!!!");
		}
	}
	
	private static void trackPageView(String resourceMajor, String pageDetail, HashMap<String,Object> extraVars, ContextVariables vars) {
		
		if (vars != null) {
			// A null detail keeps whatever detail the cached entry already had from an earlier
			// call.
			if (pageDetail != null) {
				vars.setPageDetail(pageDetail);
			}
			if (extraVars != null) {
				vars.setExtraVars(extraVars);
			}
			// This is set after the caller's extras, so event_page_view is always true in the sent
			// map.
			vars.setExtraVar("event_page_view", "true");
			
			String pageName = vars.getPageName();
			
			HashMap<String,Object> variables = vars.toMap();
			
			DLog.v(TAG, "--------------------------------------------------------");
			DLog.v(TAG, "Sending page view: [" + pageName + "] with key/value pairs: ");
			for(String k : variables.keySet()) {
				DLog.v(TAG, "[key:value]: " + k + ":" + variables.get(k));
			}
			DLog.v(TAG, "--------------------------------------------------------");
			
			Analytics.trackState(pageName, variables);
		} else {
			DLog.v(TAG, "!!!Resource Major [ " + resourceMajor + " ] missing is context variable mapping. Cannot report page view.!!!");
		}
		
	}
	
	/**
	 * Just tracks a view of the menu as a page
	 */
	public static void trackMenuOpen() {
		trackPageView(MENU_RES_ID,null,null);
	}
	
	/**
	 * Tracks that the user clicked a menu entry
	 */
	public static void trackMenuClick(NavigationMenuEntry entity) {
		// The link values are stored on the cached MENU_ITEM entry and stay there for later sends
		// of the same entry.
		ContextVariables vars = context_variables.get(MENU_ITEM_RES_ID);
		if (vars != null) {
			vars.setExtraVar("link_module", "main menu");
			vars.setExtraVar("link_name"  , entity.name);
			vars.setExtraVar("link_type"  , "menu");
			
			String pageName = vars.getPageName();
			
			HashMap<String,Object> variables = vars.toMap();
			
			DLog.v(TAG, "--------------------------------------------------------");
			DLog.v(TAG, "Sending action: [" + pageName + "] with key/value pairs: ");
			for(String k : variables.keySet()) {
				DLog.v(TAG, "[key:value]: " + k + ":" + variables.get(k));
			}
			DLog.v(TAG, "--------------------------------------------------------");
			
			Analytics.trackAction(vars.getPageName(), vars.toMap());
		} else {
			DLog.v(TAG, "!!!Resource Major [ " + MENU_ITEM_RES_ID + " ] missing is context variable mapping. Cannot report page view.!!!");
		}
	}
	
}
