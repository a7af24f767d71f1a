/*
 * Base activity that adds itself to NavigationManager when created and, at each lifecycle step,
 * forwards to analytics back ends and to static lists of registered lifecycle and Facebook
 * extensions. Each analytics back end runs only when its enabled flag is set. Subclasses supply
 * page names through resource-id hooks, which feed simple page views, Tealium variables, Adobe
 * tracking and share events. Two config-change flags let onResume and onPause return early and
 * skip this work. Back presses unwind through NavigationManager, and the share methods turn
 * shareData into a tweet dialog, an email chooser or an SMS intent.
 */
package com.belravel.common.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.WindowManager;

import com.adobe.mobile.Config;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.OmnitureManager;
import com.belravel.common.android.analytics.TealiumManager;
import com.belravel.common.android.analytics.TealiumTagger;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.social.twitter.Shareable;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.gameday.social.SocialShareData;
import com.belravel.gameday.social.TweetPostConfig;
import com.belravel.gameday.social.TwitterPostFragment;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A super class of {@see Activity} that implements per-activity analytics logger of choice
 * @see BaseApplication
 *
 */
public abstract class YinzActivity extends MemorySafeActivity implements Shareable
{
    /**
     * When true, onResume returns right after super.onResume and skips page-view tracking and
     * every extension callback.
     */
    protected boolean configHasChanged = false;
    /**
     * When true, onPause returns right after super.onPause, so page views are not ended and
     * extensions are not paused.
     */
    protected boolean configChangePending = false;

	protected LayoutInflater inflate;
	protected ViewFormatter format;
    /**
     * Set once in onCreate from the default display's Surface.ROTATION_* value and not refreshed
     * afterwards in this class.
     */
    protected int rotation;

	/** A handler that may be used to run code on the main, UI thread. */
	protected Handler mainHandler;

	/**
	 * The page-view key is returned by AnalyticsManager.startPageView in onResume and passed back
	 * to endPageView in onPause; the ad-view key is also ended in onPause.
	 */
	protected String analyticsKeyAdView;
	protected String analyticsKeyPageLoad;
	protected String analyticsKeyPageView;
	protected String analyticsKeyRequest;

	protected TealiumTagger tealium;

    /**
     * Callbacks fire after the matching super lifecycle call, in registration order.
     */
    public interface ActivityLifecycleExtension
    {
        public void onActivityCreated(Activity activity);
        public void onActivityDestroyed(Activity activity);
        public void onActivityStarted(Activity activity);
        public void onActivityStopped(Activity activity);
        public void onActivityResumed(Activity activity);
        public void onActivityPaused(Activity activity);
    }
    /**
     * Static and shared by every instance; null until the first registerLifecycleExtension call,
     * which is why every loop checks for null.
     */
    public static ArrayList<ActivityLifecycleExtension> ACTIVITY_EXTENSIONS;

    public interface FacebookExtension
    {
        public abstract void onCreate(Bundle savedInstanceState);
        public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
        public abstract void onSaveInstanceState(Bundle outState);
        public abstract void onResume(Activity activity);
        public abstract void onPause(Activity activity);
        public abstract void onDestroy(Activity activity);

    }
    public static ArrayList<FacebookExtension> FACEBOOK_EXTENSIONS;

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if (FACEBOOK_EXTENSIONS != null){
            for (FacebookExtension f: FACEBOOK_EXTENSIONS)
                if (f != null)
                    f.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if (FACEBOOK_EXTENSIONS != null){
            for (FacebookExtension f: FACEBOOK_EXTENSIONS)
                if (f != null)
                    f.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * Adds this activity to the navigation stack before super.onCreate, then notifies extensions,
	 * then starts each enabled analytics back end.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		inflate = LayoutInflater.from(this);
		format	= new ViewFormatter();
		mainHandler = new Handler();

		// Used when the back button is called to return back to a main menu if it exists
		NavigationManager.addActivity(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        rotation = wm.getDefaultDisplay().getOrientation();
		super.onCreate(savedInstanceState);

        if (ACTIVITY_EXTENSIONS != null){
            for (ActivityLifecycleExtension e: ACTIVITY_EXTENSIONS)
                if (e != null)
                    e.onActivityCreated(this);
		}

        if (FACEBOOK_EXTENSIONS != null){
            for (FacebookExtension f: FACEBOOK_EXTENSIONS)
                if (f != null)
                    f.onCreate(savedInstanceState);
        }

        //Tealium
        if(TealiumManager.TEALIUM_ENABLED)
        {
            HashMap<String, String> variables = new HashMap<String, String>();
            // The map returned by the hook replaces the empty one passed in, so overrides may
            // return a different map.
            variables = getTealiumPageViewVariables(variables, getAnalyticsMajorString());
            // The final argument is the negation of TealiumManager.isVariableLoadingPageView for
            // this activity.
            tealium = new TealiumTagger(this, TealiumManager.ACCOUNT_ID, TealiumManager.PROFILE_ID, "prod", variables,!TealiumManager.isVariableLoadingPageView(this));
        }

        //Omniture
        if(OmnitureManager.OMNITURE_ENABLED)
        {
            OmnitureManager.configureAppMeasurement(this);
        }

        //Adobe
        if(AdobeManager.ADOBE_ENABLED)
        {
            // Activities that load their variables later get no page view here;
            // loadedAdobeExtraVarsReady sends it once the data is ready.
            if (!AdobeManager.isVariableLoadingPageView(this))
                AdobeManager.trackPageView(getAnalyticsMajorString(), getAdobePageDetail(), getAdobeExtraVars());
            else
                DLog.v("AdobeAnalytics", "Delaying page view until data has loaded");
        }

	}

    @Override
    protected void onStart()
    {
        // Reports the start to BaseApplication before super.onStart, and the stop in onStop before
        // super.onStop.
        BaseApplication.activityStarted();
        super.onStart();

        if (ACTIVITY_EXTENSIONS != null){
            for (ActivityLifecycleExtension e: ACTIVITY_EXTENSIONS)
                if (e != null)
                    e.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop()
    {
        BaseApplication.activityStopped();
        super.onStop();

        if (ACTIVITY_EXTENSIONS != null){
            for (ActivityLifecycleExtension e: ACTIVITY_EXTENSIONS)
                if (e != null)
                    e.onActivityStopped(this);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
        if (configHasChanged)
        {
            DLog.v("ConfigChange", "FOund that config has changed in onResume and returning");
            return;
        }

		if (usesSimpleAnalytics()) {
			DLog.v("Analytics", "Starting page view");
			// The key is kept so the matching onPause can end the same page view.
			analyticsKeyPageView = AnalyticsManager.startPageView(getAnalyticsMajorString(),
					getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId());
		}
        if(TealiumManager.TEALIUM_ENABLED && tealium != null)
            tealium.onResume();
        if(OmnitureManager.OMNITURE_ENABLED)
            OmnitureManager.startActivity(this);
        if(AdobeManager.ADOBE_ENABLED)
            Config.collectLifecycleData();

        if (ACTIVITY_EXTENSIONS != null){
            for (ActivityLifecycleExtension e: ACTIVITY_EXTENSIONS)
                if (e != null)
                    e.onActivityResumed(this);
        }

        if (FACEBOOK_EXTENSIONS != null){
            for (FacebookExtension f: FACEBOOK_EXTENSIONS)
                if (f != null)
                    f.onResume(this);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        if (configChangePending)
        {
            DLog.v("ConfigChange", "Found that config change pending in onPause and returning");
            return;
        }

        if (usesSimpleAnalytics()) {
			DLog.v("Analytics", "Calling end page view");
			AnalyticsManager.endPageView(analyticsKeyPageView);
		}
		// Runs whether or not usesSimpleAnalytics is true.
		AnalyticsManager.endPageView(analyticsKeyAdView);
        if(TealiumManager.TEALIUM_ENABLED && tealium != null)
            tealium.onPause();
        if(OmnitureManager.OMNITURE_ENABLED)
            OmnitureManager.stopActivity();
        if(AdobeManager.ADOBE_ENABLED)
            Config.pauseCollectingLifecycleData();

        if (ACTIVITY_EXTENSIONS != null){
            for (ActivityLifecycleExtension e: ACTIVITY_EXTENSIONS)
                if (e != null)
                    e.onActivityPaused(this);
        }

        if (FACEBOOK_EXTENSIONS != null){
            for (FacebookExtension f: FACEBOOK_EXTENSIONS)
                if (f != null)
                    f.onPause(this);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(TealiumManager.TEALIUM_ENABLED && tealium != null)
            tealium.onDestroy();

        if (ACTIVITY_EXTENSIONS != null){
            for (ActivityLifecycleExtension e: ACTIVITY_EXTENSIONS)
                if (e != null)
                    e.onActivityDestroyed(this);
        }

        if (FACEBOOK_EXTENSIONS != null){
            for (FacebookExtension f: FACEBOOK_EXTENSIONS)
                if (f != null)
                    f.onDestroy(this);
        }
	}

    /**
     * Pops and finishes the top stack entry instead of using the platform default;
     * androidOnBackPressed gives subclasses the default behaviour.
     */
    @Override
    public void onBackPressed()
    {
        NavigationManager.popActivity();
    }

    public void androidOnBackPressed()
    {
        super.onBackPressed();
    }

    protected boolean isLandscapeOrientation()
    {
        // ROTATION_90 and ROTATION_270 count as landscape; isPortraitOrientation covers the other
        // two values.
        return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
    }

    protected boolean isPortraitOrientation()
    {
        return (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
    }

    /**
     * Creates the list lazily and ignores an extension already present by equals, so registering
     * twice has no effect.
     */
    public static void registerLifecycleExtension(ActivityLifecycleExtension e)
    {
        if (ACTIVITY_EXTENSIONS == null)
            ACTIVITY_EXTENSIONS = new ArrayList<ActivityLifecycleExtension>();
        if (!ACTIVITY_EXTENSIONS.contains(e))
        {
            ACTIVITY_EXTENSIONS.add(e);
            DLog.v("Adding Activity extension to Yinz Activity: Current count: " + ACTIVITY_EXTENSIONS.size());
        }
    }

    /**
     * Does nothing when the list was never created or does not hold e.
     */
    public static void removeLifecycleExtension(ActivityLifecycleExtension e)
    {
        if ((ACTIVITY_EXTENSIONS != null) && (ACTIVITY_EXTENSIONS.contains(e)))
        {
            ACTIVITY_EXTENSIONS.remove(e);
            DLog.v("Adding Activity extension to Yinz Activity: Current count: " + ACTIVITY_EXTENSIONS.size());

        }
    }

    /**
     * Lazily creates the list and skips duplicates, like registerLifecycleExtension.
     */
    public static void registerFacebookExtension(FacebookExtension f)
    {
        if (FACEBOOK_EXTENSIONS == null)
            FACEBOOK_EXTENSIONS = new ArrayList<FacebookExtension>();
        if (!FACEBOOK_EXTENSIONS.contains(f))
        {
            FACEBOOK_EXTENSIONS.add(f);
            DLog.v("Adding Facebook extension to Yinz Activity: Current count: " + FACEBOOK_EXTENSIONS.size());
        }
    }

    // Analytics
    protected int getAnalyticsMajorResource()
    {
        return 0;
    }

    protected int getAnalyticsMinorResource()
    {
        return 0;
    }

    /**
     * Subclasses return false to skip starting and ending the simple page view.
     */
    protected boolean usesSimpleAnalytics() {
		return true;
    }

	protected String getAnalyticsMajorString()
    {
		int id = getAnalyticsMajorResource();
		return (id == 0) ? null : getResources().getString(getAnalyticsMajorResource());
	}

	protected String getAnalyticsMinorString()
    {
		int id = getAnalyticsMinorResource();
		return (id == 0) ? null : getResources().getString(id);
	}

	/**
	 * Joins major and minor with single slashes and always ends in a slash. Examples: "scores" and
	 * "live" give "scores/live/"; null and "live" give "live/"; "home/" and null give "home/"; two
	 * nulls give null.
	 */
	protected String getAnalyticsGanString()
    {
		String path = getAnalyticsMajorString();
		String minor = getAnalyticsMinorString();
		if(minor != null && minor.length() > 0)
		{
			if(path == null || path.length() == 0) path = "";
			else if(path.charAt(path.length() - 1) != '/') path += '/';
			path += minor;
		}

		if (path == null || path.equals("")) {
			path = null;
		} else {
			if(path.charAt(path.length() - 1) != '/') path += '/';
		}
		return path;
	}

	/**
	 * With multiple URLs configured, the current URL id serves as the team id; otherwise null.
	 */
	protected String getAnalyticsTeamId()
    {
		if (BaseConfig.MULTIPLE_URLS) {
			return BaseConfig.CURRENT_URL_ID;
		} else { 
			return null;
		}
	}

	
	public String getAnalyticsKeyPageLoad(){
		return analyticsKeyPageLoad;
	}
	
	public String getAnalyticsKeyPageView(){
		return analyticsKeyPageView;
	}
	
	public String getAnalyticsKeyRequest(){
		return analyticsKeyRequest;
	}

	//DEFAULT DATA VARIABLE IMPLEMENTATION {{
	protected HashMap<String,String> getTealiumPageViewVariables(HashMap<String, String> variables, String yc_res_major) {
		return TealiumManager.getPageViewBaseVariables(variables, yc_res_major);
	}

    protected String getAdobePageDetail()
    {
        return null;
    }

    protected HashMap<String, Object> getAdobeExtraVars()
    {
        return null;
    }

    /**
     * Sends the deferred Adobe page view, adding the loaded extra variables, only for subclasses
     * that implement LoadingAdobeTracker.
     */
    protected void loadedAdobeExtraVarsReady()
    {
        if (AdobeManager.ADOBE_ENABLED && this instanceof AdobeManager.LoadingAdobeTracker)
            AdobeManager.trackPageView(getAnalyticsMajorString(), getAdobePageDetail(), getAdobeExtraVars(),((AdobeManager.LoadingAdobeTracker)this).getLoadedAdobeExtraVars());
    }

	//}}

	protected SocialShareData shareData;

	public void setShareData(SocialShareData shareData) {
		this.shareData = shareData;
	}

	/**
	 * Does nothing without shareData; otherwise shows a tweet dialog tagged "PostTweet", prefilled
	 * with the Twitter text and page names.
	 */
	public void shareOnTwitter() {
		if(shareData!=null){
			TweetPostConfig tweet = new TweetPostConfig();
			tweet.prefix = shareData.twitter;
			tweet.shareMajor = this.getAnalyticsMajorString();
			tweet.shareMinor = this.getAnalyticsMinorString();
		
			TwitterPostFragment post = TwitterPostFragment.newInstance(tweet);
			post.show(this.getFragmentManager(), "PostTweet");
			
		}
	}

	@Override
	public void shareOnFacebook() {
		if(shareData!=null){
			if (BaseConfig.CANNED)
				Popup.popup(this, "Posted to Facebook","Thanks for sharing on Facebook!");
			else {
				String facebook_event = this.getResources().getString(R.string.analytics_event_minor_facebook_submit);
				AnalyticsManager.registerEvent(this.getAnalyticsMajorString(),this.getAnalyticsMinorString(),facebook_event);

				Resources res = this.getResources();
				String image = shareData.fb_image_url;
				DLog.v("Share image url: " + image);
				DLog.v("Share image link: " + shareData.url);
				DLog.v("Share fb name: " + shareData.fb_name);
				if (image == null || image.length() == 0)
					image = res.getString(R.string.facebook_url_default_image);

				Bundle postParams = new Bundle();
				postParams.putString("link", shareData.url);
				postParams.putString("name", shareData.fb_name);
				postParams.putString("description", shareData.facebook);
				postParams.putString("picture", image);

			}

		}
	}

	@Override
	public void shareInEmail() {
		if(shareData!=null){
			String email_event = this.getResources().getString(R.string.analytics_event_minor_email_share);
			AnalyticsManager.registerEvent(this.getAnalyticsMajorString(),this.getAnalyticsMinorString(),email_event);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, "");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Shared item from the " + getResources().getString(R.string.app_name) + " App");
			intent.putExtra(Intent.EXTRA_TEXT, shareData.text);
			startActivity(Intent.createChooser(intent, "Send email via"));
		}
	}

	@Override
	public void shareInTextMessage() {
		if(shareData!=null){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
			intent.putExtra("sms_body", shareData.text);
			startActivity(intent);
		}
	}

}
