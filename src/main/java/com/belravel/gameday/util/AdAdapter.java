/*
 * Requests a banner ad from AdService for the analytics interface's current major/minor pair and
 * shows it in one of two ways: as a bitmap scaled into an ImageView inside a frame, or as a page
 * loaded into a WebView. A second request path, updateSponsor, fills only the sponsor image. View
 * changes are posted through the handler rather than made inside the ad and image callbacks.
 * update_pending is set before each request and cleared by the listener callbacks, or by the page
 * load for web ads. ad_showing and the analytics page-view key are set by onAdShown and cleared by
 * onAdGone.
 */
package com.belravel.gameday.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdVisibilityListener;
import com.belravel.common.android.ads.DynamicAd;
import com.belravel.common.android.ads.InlineAds;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.YinzAnalyticsInterface;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.menu.YinzMenuActivity.AdSource;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageFormatter;
import com.belravel.common.android.util.config.BaseConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdAdapter implements AdVisibilityListener, View.OnClickListener
{
	/**
	 * Width divided by height for web ads; a banner width of 320 gives (int)(320 / 8.088889) = 39
	 * pixels high.
	 */
	private static final float WEB_ADVIEW_ASPECT_RATIO = 8.088889f;

	/**
	 * Shared by every instance; it is the target width for image ads and the base width for web
	 * ads, and it stays 0 until assigned, which gives a web ad a height of 0.
	 */
	public static int BANNER_AD_WIDTH;

	// ad and sponsor image views contained in this ad bar
	protected FrameLayout adFrame;
	protected ImageView adView;
	protected ImageView sponsorImage;
	private AdView gAdView;
	private WebView webAdView;

	// current ad
	private DynamicAd dynamic_ad;

	//is an ad showing, is an ad pending update?
	private boolean ad_showing, update_pending;

	//context in which the ad bar is being used so that we can use it for startActivity
	private Context context;
	//handler so we can update UI in async callbacks
	private Handler handler;
	//analytics interface for retrieving analytics keys and starting analytics events
	private YinzAnalyticsInterface analyticsInterface;
	//analytics key for starting/ending events
	private String analyticsKeyAdView;

	/**
	 * Only the BELRAVEL source makes updateAd and updateSponsor send a request; the constructor
	 * starts with it.
	 */
	protected AdSource adSource;

	/**
	 * Any of the three views may be null here; updateAd checks them before requesting anything.
	 */
	public AdAdapter(Context context, Handler handler, YinzAnalyticsInterface analyticsInterface, FrameLayout adFrame, ImageView adView, WebView webAdView)
	{
		this.context = context;
		this.handler = handler;
		this.analyticsInterface = analyticsInterface;
		this.adFrame = adFrame;
		this.adView = adView;
		this.webAdView = webAdView;
		this.adSource = AdSource.BELRAVEL;
	}

	public void setAnalyticsInterface(YinzAnalyticsInterface analyticsInterface)
	{
		this.analyticsInterface = analyticsInterface;
	}

	/**
	 * Leaves all ad views null, so setAdViews must be called before updateAd will request or show
	 * an ad.
	 */
	public AdAdapter(Context context, Handler handler, YinzAnalyticsInterface analyticsInterface){
		this(context,handler,analyticsInterface,null,null,null);
	}

	public void setAdViews(FrameLayout adFrame, ImageView adView, WebView webAdView){
		this.adFrame = adFrame;
		this.adView = adView;
		this.webAdView = webAdView;
	}

	public void setSponsorView(ImageView sponsorView){
		this.sponsorImage = sponsorView;
	}

	// updating ad
	public void updateAd()
	{
		// The shared PAGE_ID is regenerated on every call, even when the early return below
		// follows; setWebAdView substitutes it into the ad URL.
		PAGE_ID = getRandomPageId();
		// A frame plus at least one of the web or image views is required.
		if(adFrame==null || (webAdView == null && adView == null)){
			return;
		}

		DLog.v("ADS","Calling updateAd() from AdAdapter: "+hashCode());

		if (adSource == AdSource.BELRAVEL)
		{
			DLog.v("ADS","Requesting yc ad");
			// request ad from dynamic source
			if(analyticsInterface!=null){
				DLog.v("ADS","Requesting next ad for major: "+analyticsInterface.getAnalyticsMajorString()+" minor: "
						+analyticsInterface.getAnalyticsMinorString());
				// adapter is waiting to update ad; set first, since a cached record answers at once
				update_pending = true;
				// With a null analyticsInterface no request is made and update_pending keeps its
				// previous value.
				AdService.getNextAd(analyticsInterface.getAnalyticsMajorString(), analyticsInterface.getAnalyticsMinorString(),
						new AdService.AdListener(){
					@Override
					public void onAdReceived(DynamicAd ad){

						// Cleared for every response, including a null ad.
						update_pending = false;

						if (ad != null)
							DLog.v("ADS","Received ad in YinzMenu: "+ad.image_uri+" type: "+ad.type +" click url: "+ad.url+" click url doublick id: "+ad.dc_unit_id);
						else DLog.v("ADS","Received NULL ad in YinzMenu");
						dynamic_ad = ad;

						if (dynamic_ad != null && dynamic_ad.type == AdData.Type.DOUBLECLICK)
						{
							handler.post(new Runnable(){
								@Override
								public void run(){
								}
							});
						}
						else if(dynamic_ad !=null && !dynamic_ad.isBlank()){
							// A web ad hides the image view, then the handler shows the WebView
							// and loads it; with no handler nothing is shown.
							if (dynamic_ad.type == AdData.Type.WEB_ADVIEW){
								//web ad view.
								setViewVisibility(adView, View.GONE);

								if(webAdView==null){
									DLog.v("ADS","Web ad view is null");
								}
								else if(handler!=null && webAdView!=null){
									handler.post(new Runnable(){
										@Override
										public void run(){
											webAdView.setVisibility(View.VISIBLE);
											setWebAdView(dynamic_ad);
										}
									});
								}
							}else{
								if(adView!=null && adFrame!=null){
									// Clicks on the image ad are routed to this adapter's onClick.
									adView.setOnClickListener(AdAdapter.this);
									// For a cached bitmap, the scaled image is posted first and
									// the frame visibility second, so on the same handler the
									// frame appears after the bitmap is set; a null cached bitmap
									// hides the frame.
									if (ImageCache.containsImageForUrl(dynamic_ad.image_uri)){
										final Bitmap b = ImageCache.cachedImageForUrl(dynamic_ad.image_uri);
										if(b!=null && handler!=null){
											handler.post(new Runnable(){
												@Override
												public void run(){
													ImageFormatter.setImageWithWidth(b,adView , BANNER_AD_WIDTH,context);
												}
											});
										}

										setViewVisibility(adFrame,(b==null ? View.GONE : View.VISIBLE));
										// Starts the analytics view and sets ad_showing on the
										// calling thread, not through the handler.
										if(b!=null && dynamic_ad!=null)
											onAdShown(dynamic_ad);

									}else{
										// dynamic_ad is passed as the request object, so the
										// callback reports the ad that was fetched even if a later
										// response has replaced the field.
										ImageCache.retreiveImage(handler, dynamic_ad.image_uri, new ImageCache.ImageCacheListener(){
											@Override
											public void onImageRetreived(String url, final Bitmap b, Object object){
												final DynamicAd ad = (DynamicAd) object;
												if(b!=null && handler!=null)
													handler.post(new Runnable(){
														@Override
														public void run(){
															ImageFormatter.setImageWithWidth(b,adView , BANNER_AD_WIDTH,context);
														}
													});

												setViewVisibility(adFrame,(b==null ? View.GONE : View.VISIBLE));
												if(b!=null && ad!=null)
													onAdShown(ad);
											}
										}, dynamic_ad);
									}
								}
							}

						}
						else
							setViewVisibility(adFrame,View.GONE);
					}

					@Override
					public void onAdError(){

						// clear ad from view and update pending flag
						setViewVisibility(adFrame, View.GONE);
						// onAdError also hides the frame, so a failed request leaves no old ad
						// visible.
						update_pending = false;
					}

					@Override
					public void onSponsorReceived(DynamicAd sponsor)
					{

					}

					@Override
					public void onInlineAdsReceived(InlineAds inlines)
					{

					}
				});
			}
		}
	}

	// update the sponsor here
	public void updateSponsor()
	{
		// Without a sponsor view the method does nothing, not even refresh PAGE_ID.
		if (sponsorImage != null)
		{
			PAGE_ID = getRandomPageId();
			DLog.v("ADS","Calling updateAd() from AdAdapter: "+hashCode());

			if (adSource == AdSource.BELRAVEL)
			{
				DLog.v("ADS","Requesting yc ad");
				// request ad from dynamic source
				if (analyticsInterface != null)
				{
					DLog.v("ADS","Requesting next ad for major: " + analyticsInterface.getAnalyticsMajorString() + " minor: "
							+ analyticsInterface.getAnalyticsMinorString());
					// adapter is waiting to update ad; set first, since a cached record answers at once
					update_pending = true;
					// Same request as updateAd, but only the sponsor callback acts: onAdReceived
					// just clears the flag and ignores the ad.
					AdService.getNextAd(analyticsInterface.getAnalyticsMajorString(), analyticsInterface.getAnalyticsMinorString(),
							new AdService.AdListener()
							{
						@Override
						public void onAdReceived(DynamicAd ad)
						{
							update_pending = false;
						}

						@Override
						public void onAdError()
						{
							update_pending = false;
						}

						@Override
						public void onSponsorReceived(DynamicAd sponsor)
						{
							if (sponsorImage != null){
								if(sponsor!=null)
									DLog.v("ADS","Calling onSponsorReceived(): sposnor iamge url: "+sponsor.image_uri);
								else
									DLog.v("ADS","Calling onSponsorReceived(): sponsor is null");

								// A null or blank sponsor hides the sponsor view.
								if (sponsor != null && !sponsor.isBlank()){
									if (ImageCache.containsImageForUrl(sponsor.image_uri)){
										//sponsor image already exists, show it
										final Bitmap b = ImageCache.cachedImageForUrl(sponsor.image_uri);
										if (sponsorImage != null && handler!=null){
											handler.post(new Runnable(){
												@Override
												public void run(){
													sponsorImage.setImageBitmap(b);
													sponsorImage.setVisibility(View.VISIBLE);
												}
											});

										}
									}else{
										//sponsor image not saved, retreive it

										DLog.v("ADS","Sponsor 1");
										ImageCache.retreiveImage(handler, sponsor.image_uri, new ImageCache.ImageCacheListener(){
											@Override
											public void onImageRetreived(String url, final Bitmap bitmap, Object object){
												DLog.v("ADS","Sponsor onImageRetrieved");
												if (sponsorImage != null && handler != null){
													DLog.v("ADS","Sponsor onImageRetrieved image not null");
													handler.post(new Runnable(){
														@Override
														public void run(){
															sponsorImage.setImageBitmap(bitmap);
															sponsorImage.setVisibility(View.VISIBLE);
														}
													});
												}
											}
										}, sponsor);

									}
								}
								else{
									DLog.v("ADS","Sponsor 3");
									setViewVisibility(sponsorImage,View.GONE);
								}
							}
						}

						@Override
						public void onInlineAdsReceived(InlineAds inlines)
						{

						}
					});
				}
			}
		}
	}

	public boolean updatePending()
	{
		return update_pending;
	}

	public boolean adShowing()
	{
		return ad_showing;
	}

	// function to set the web ad view content
	protected void setWebAdView(final DynamicAd ad)
	{

		final int height = (int)(BANNER_AD_WIDTH / WEB_ADVIEW_ASPECT_RATIO);

		DLog.v("ADS","Ad view dims: w: "+BANNER_AD_WIDTH+" h: "+height);
		// The layout is 40dp wider than the banner width; with width 320 and 2 px per dp it is 400
		// by 39 pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(BANNER_AD_WIDTH + UiUtils.pixelsFromDips(40, context), height);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		// Non-persistent ads get a top margin of 18dp, or a fixed 36 pixels when there is no
		// context to convert dips.
		if (!ad.persist)
		{
			// add some margins by default to account for shadows
			if (context != null)
			{
				params.topMargin = UiUtils.pixelsFromDips(18, context);
			}
			else
			{
				params.topMargin = 36;
			}

		}

		webAdView.setLayoutParams(params);

		WebSettings thisSetting = webAdView.getSettings();
		thisSetting.setSupportZoom(true);
		thisSetting.setBuiltInZoomControls(false);
		webAdView.setBackgroundColor(Color.TRANSPARENT);

		// Any URL other than the ad's own goes to an ACTION_VIEW intent and is counted as a click,
		// and returning true keeps the WebView on the ad page. The comparison reads
		// ad.web_adview_url when the callback fires, so it matches the URL after placeholder
		// substitution below.
		webAdView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				DLog.v("ADS","WebViewActivity callback shouldOverride for url: "+ url);
				//links away from the ad page open in the browser
				if (!url.equals(ad.web_adview_url))
				{
					//webview click
					Intent implicitIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try
					{
						context.startActivity(implicitIntent);

						//register click
						AnalyticsManager.registerEvent(RESOURCE_STRING_RESOURCE_MAJOR_AD, ad.id, RESOURCE_STRING_EVENT_MINOR_AD, "");
					}
					catch (ActivityNotFoundException e)
					{
						DLog.e("No activity for url: " + url, e);
					}
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				DLog.v("ADS","WebViewActivity callback onPageFinished for url: " + url);
				super.onPageFinished(view, url);

				// For web ads the pending flag is cleared here, on any finished page, rather than
				// when the ad record arrives.
				update_pending = false;

				//only count a view for the ad page itself
				if (url.equals(ad.web_adview_url))
				{
					// Overwrites analyticsKeyAdView, so a later onAdGone ends this view;
					// ad_showing is not changed here.
					analyticsKeyAdView = AnalyticsManager.startPageView(AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING, ad.id, null, "");
				}
			}
		});

		// Placeholders are replaced only when AD_NRL_SITE is set; otherwise the URL loads
		// unchanged. The replacements are written back into the ad, so loading the same ad again
		// finds no placeholders left and keeps its first PAGE_ID.
		if(AD_NRL_SITE!=null){

			ad.web_adview_url = ad.web_adview_url.replace("?SITE?", AD_NRL_SITE);
			// ?RANDOM? gets a freshly drawn id in place of the PAGE_ID value.
			ad.web_adview_url = ad.web_adview_url.replace("?RANDOM?", getRandomIdNotMatching(PAGE_ID));
			ad.web_adview_url = ad.web_adview_url.replace("?PAGEID?", PAGE_ID);
			ad.web_adview_url = ad.web_adview_url.replace("?CUSTOMER?","ANDROID.APP");
			ad.web_adview_url = ad.web_adview_url.replace("?PAGETYPE?",(BaseConfig.isTABLET ? "" : ""));
			try
			{
				// The user agent is URL-encoded before insertion; if encoding throws, ?USERAGENT?
				// stays in the URL.
				ad.web_adview_url = ad.web_adview_url.replace("?USERAGENT?", URLEncoder.encode(
					"Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30", "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				DLog.e("Couldn't encode URL: " + ad.web_adview_url, e);
			}

		}

		DLog.v("ADS","Attempting to load : "+ad.web_adview_url);
		webAdView.loadUrl(ad.web_adview_url);

		// Set directly, not through setViewVisibility, so this method has to run on the thread
		// that owns the views; updateAd posts it through the handler.
		adFrame.setVisibility(View.VISIBLE);
	}

	//global static
	public static String AD_NRL_SITE;
	public static String PAGE_ID;

	/**
	 * Math.random() is in [0, 1), so the floor lies in 10000000 to 99999999 and always has eight
	 * digits.
	 */
	private String getRandomPageId(){
		return Long.toString((long)Math.floor( Math.random()*90000000+10000000 ) );
	}

	private String getRandomIdNotMatching(String badID){
		String ret = badID;
		while(ret==badID)
			ret = getRandomPageId();
		return ret;
	}

	/**
	 * Does nothing when there is no handler; a null view is checked only when the posted runnable
	 * runs.
	 */
	protected void setViewVisibility(final View v, final int visibility)
	{
		if(handler!=null)
			handler.post(new Runnable(){
				@Override
				public void run()
				{
					if(v!=null)
						v.setVisibility(visibility);
				}});
	}

	/**
	 * The returned key is kept so that onAdGone can end this page view.
	 */
	@Override
	public void onAdShown(DynamicAd ad)
	{
		analyticsKeyAdView = AnalyticsManager.startPageView(AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING, ad.id, null, "");
		ad_showing = true;
	}

	/**
	 * Ends whichever view was started last, by onAdShown or by a web page load.
	 */
	@Override
	public void onAdGone(DynamicAd ad)
	{
		AnalyticsManager.endPageView(analyticsKeyAdView);
		ad_showing = false;
	}

	/**
	 * Major and minor names for the web ad click event; they are null until assigned.
	 */
	public static String RESOURCE_STRING_EVENT_MINOR_AD = null, RESOURCE_STRING_RESOURCE_MAJOR_AD = null;
	public static String AD_WEB_ANALYTICS_RES_MAJOR_STRING = "", AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING = "";
	public static AdService.AdMediaListener adMediaListener;

	@Override
	public void onClick(View v)
	{

	}
}
