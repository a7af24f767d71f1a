/*
 * Builds Tealium analytics payloads for page views, media playback and photo views, and all of its
 * state is static. init must run first. It stores the context and reads the XML resource named by
 * RESOURCE_ID_TEALIUM_CONFIG into a map from resource-major keys to site sections, and it also
 * reads the app name. The page-view helpers combine that map with APP_ID to compose page names and
 * hierarchies. The reporting methods put an "event" value into a variable map and hand it to a
 * TealiumTagger, doing nothing unless TEALIUM_ENABLED is set and a tagger is given.
 */
package com.belravel.common.android.analytics;

import android.app.Activity;
import android.content.Context;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.HashMap;

public class TealiumManager
{	
	/**
	 * Gate checked by reportMediaEvent and reportPhotoView only; the page-view helpers below build
	 * variables regardless of it.
	 */
	public static boolean TEALIUM_ENABLED = false;
	public static final String ENVIRONMENT = "prod";
	public static Context context;
	private static String app_name="";
	/**
	 * Null until init fills it, so siteSectionForResMajor and every page-view helper throw
	 * NullPointerException if called earlier.
	 */
	public static HashMap<String,String> site_sections;
		
	public static String ACCOUNT_ID;
	public static String PROFILE_ID;
	public static String APP_ID;
	/**
	 * Must be assigned before init, which loads the config XML from this raw resource.
	 */
	public static int RESOURCE_ID_TEALIUM_CONFIG;
			
	public static enum MediaReportingType { AUDIO_BEGIN, AUDIO_COMPLETE, VIDEO_BEGIN, VIDEO_COMPLETE, AUDIO_PROGRESS, VIDEO_PROGRESS }
	
	public static final String VAR_KEY_VIDEO_PLAYER_NAME = "video_player_name" ;
	public static final String VAR_VALUE_VIDEO_PLAYER_NAME = "app video player" ;
	
	public static final String VAR_KEY_AUDIO_PLAYER_NAME = "audio_player_name";
	public static final String VAR_VALUE_AUDIO_PLAYER_NAME = "app audio player" ;
	
	public static final String VAR_VALUE_EVENT_AUDIO_BEGIN = "audio_begin";
	public static final String VAR_VALUE_EVENT_AUDIO_COMPLETE = "audio_complete";
		
	public static final String VAR_KEY_ARTICLE_TITLE = "article_title" ;
	public static final String VAR_KEY_ARTICLE_NAME = "article_name" ;
	public static final String VAR_KEY_ARTICLE_DATE = "article_date" ;
	public static final String VAR_KEY_ARTICLE_AUTHOR = "article_author" ;
	public static final String VAR_KEY_ARTICLE_ID = "article_id" ;
	
	public static final String VAR_KEY_PLAYER_NAME = "player_name" ;
	public static final String VAR_KEY_VIDEO_ID = "video_id" ;
		   
	public static final String VAR_KEY_AUDIO_ID = "audio_id" ;	
	
	public static final String VAR_KEY_GALLERY_NAME = "gallery_name" ;
	public static final String VAR_KEY_GALLERY_INDEX = "gallery_index" ;
		
	public static final String VAR_KEY_PUB_DATE = "publication_date" ;
	public static final String VAR_KEY_BLOG_NAME = "blog_name" ;
	public static final String VAR_KEY_BLOG_AUTHOR = "blog_author" ;
	public static final String VAR_KEY_BLOG_DATE = "blog_post_date" ;
	public static final String VAR_KEY_BLOG_TITLE = "blog_title" ;
	public static final String VAR_KEY_BLOG_ID = "blog_id" ;
	
	public static final String VAR_KEY_TOP_STORIES = "top_stories" ;
		
	/**
	 * Passes -1 as the progress value, which matches none of the VIDEO_PROGRESS cases.
	 */
	public static void reportMediaEvent(MediaReportingType event, HashMap<String,String> variables, TealiumTagger Tagger)
	{
		reportMediaEvent(event, -1, variables, Tagger);
	}

	public static void reportMediaEvent(MediaReportingType mediaEvent, int videoProgressType, HashMap<String,String> variables, TealiumTagger Tagger)
	{
		if(TEALIUM_ENABLED && Tagger != null)
		{
			// A null map is replaced so the event can still be sent; a caller's map is changed in
			// place and keeps the "event" key afterwards.
			if(variables == null) variables = new HashMap<String,String>();
			
			switch(mediaEvent)
			{
			case AUDIO_BEGIN:
				variables.put("event", "audio_begin");
				break;
			case AUDIO_COMPLETE:
				variables.put("event", "audio_complete");
				break;
			case VIDEO_BEGIN:
				variables.put("event", "video_begin");
				break;
			case VIDEO_COMPLETE:
				variables.put("event", "video_complete");
				break;
			// Only 25, 50 and 75 produce a progress event; any other value, such as 30, leaves
			// "event" as the caller set it (or absent) yet the call below still tracks it, as
			// AUDIO_PROGRESS also does.
			case VIDEO_PROGRESS:
				switch (videoProgressType)
				{
				case 25:
					variables.put("event", "video_25_percent");
					break;
				case 50:
					variables.put("event", "video_50_percent");
					break;
				case 75:
					variables.put("event", "video_75_percent");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}			
		
			// Every media event, including unmatched progress values, goes out as a "link" custom
			// event.
			Tagger.trackCustomEvent("link", variables);	
		}
	}
	
	public static void init(Context c)
	{
		context=c;
				
		//FOR ANALYTICS REPORTING
		site_sections = new HashMap<String, String>();
		// Each Page element under SiteSections maps its ResourceMajor attribute to its SiteSection
		// attribute; a repeated ResourceMajor keeps the last page's value.
		Node config_xml = NodeFactory.nodeFromRawXmlResource(context,RESOURCE_ID_TEALIUM_CONFIG);
		 for(Node section : config_xml.getChildWithName("SiteSections").getChildrenWithName("Page"))
			 site_sections.put(section.getAttributeWithName("ResourceMajor"),section.getAttributeWithName("SiteSection"));
		
		app_name = config_xml.getTextForChild("AppName");
	}	
	
	public static HashMap<String,String> getPageViewBaseVariables(String yc_res_major)
	{
		return getPageViewBaseVariables(new HashMap<String,String>(),yc_res_major);
	}
	
	/* The following section functions apply to Analytics Reporting */
	public static HashMap<String,String> getPageViewBaseVariables(HashMap<String,String> variables,String yc_res_major)
	{
	
		// Overwrites any same-named keys already in the map. Example with APP_ID "app" and
		// "scores" mapped to "sports": page_name "app:sports:scores", content_sub_section
		// "sports:scores", content_hierarchy "app|sports|scores"; channel repeats site_section and
		// hierarchy repeats content_hierarchy.
		variables.put("event", "page_view");
		variables.put("page_name", pageIdForResMajor(yc_res_major));
		variables.put("site_section", siteSectionForResMajor(yc_res_major));
		variables.put("content_sub_section", contentSubSectionForResMajor(yc_res_major));
		variables.put("channel", siteSectionForResMajor(yc_res_major));
		variables.put("content_hierarchy",contentHierarchyForResMajor(yc_res_major));
		variables.put("hierarchy", contentHierarchyForResMajor(yc_res_major));
		
		variables.put("app_name", app_name);
		variables.put("stadium_status", (BaseConfig.inVenue() ? "IN" : "OUT"));
		
		// Reads the context stored by init.
		variables.put("uuid", AnalyticsManager.getUserId(context));
							
		return variables;
		
	}
	
	public static String pageIdForResMajor(String res_major)
	{
		return APP_ID + ":" + siteSectionForResMajor(res_major) + ":" +res_major;
	}

	public static String contentSubSectionForResMajor(String res_major)
	{
		return siteSectionForResMajor(res_major) + ":" +res_major;
	}

	
			
	public static String contentHierarchyForResMajor(String res_major) 
	{
		return APP_ID + "|" + siteSectionForResMajor(res_major) + "|"
				+ res_major;
	}

	/**
	 * Keys absent from the config fall back to "misc", so an unknown key "promo" yields page name
	 * "APP_ID:misc:promo".
	 */
	public static String siteSectionForResMajor(String res_major) 
	{
		String site_section = site_sections.get(res_major);
		
		if (site_section == null) 
		{
			site_section = "misc";
		}
		
		return site_section;
	}
	
	//Here are some methods for tracking activities that are still loading variables at the time of Activity transition
	public static boolean isVariableLoadingPageView(Activity a)
	{		
		// True when the activity supplies its page-view variables later through
		// LoadingTealiumTracker rather than at the moment it appears.
		return (a instanceof LoadingTealiumTracker);
	}
	
	public static void loadedPageViewVariablesReady(TealiumTagger Tagger, LoadingTealiumTracker a)
	{
		HashMap<String,String> pageVars = new HashMap<String,String>();		
		pageVars = a.getLoadedTealiumPageViewVariables();
		
		if(Tagger != null)
		{
			// The loaded variables are set on the tagger before the pending autotracked screen
			// view is released.
			Tagger.setAdditionalAutotrackedVariables(pageVars);
			Tagger.loadingAutotrackScreenViewReady();
		}			
	}
	
	public static void reportPhotoView(Activity a, HashMap<String,String> variables, TealiumTagger Tagger)
	{
		if(TEALIUM_ENABLED && Tagger != null)
		{
			// The activity title becomes the screen name; variables must be non-null because put
			// is called on it directly.
			String screenName = a != null ? a.getTitle().toString() : "gallery photo view";//without an activity, fall back to a fixed screen name
			variables.put("event", "page_view");
			Tagger.trackScreenViewed(screenName, variables);			
		}
		
	}
	
	public interface LoadingTealiumTracker
	{
		HashMap<String,String> getLoadedTealiumPageViewVariables();
	}
}
