/*
 * Base fragment for the app's screens that builds the view, tracks page-view analytics and fills a
 * banner slot and a sponsor slot with ads. onAttach keeps an inflater, onCreate makes the
 * main-thread handler and picks the ad source, onCreateView finds the ad views by static ids, and
 * onResume calls refreshAd before starting a page view that onPause ends. updateAd asks AdService
 * for the next ad and, by the ad's type, shows a DoubleClick banner, a web ad in a WebView, or a
 * cached or downloaded image, while update_pending blocks overlapping requests. Subclasses supply
 * the layout, analytics resources and view data.
 */
package com.belravel.common.android.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdVisibilityListener;
import com.belravel.common.android.ads.DynamicAd;
import com.belravel.common.android.ads.InlineAds;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.YinzAnalyticsInterface;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageFormatter;
import com.belravel.common.android.util.config.BaseConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base Fragment containing common analytics and ad methods.
 */
@TargetApi(11)
public abstract class YinzFragment extends Fragment implements AdVisibilityListener, View.OnClickListener, YinzAnalyticsInterface {
	
	protected ViewFormatter format;
	/**
	 * Orientation read only in onCreate; isLandscapeOrientation and isPortraitOrientation compare
	 * against this stored value.
	 */
	protected int rotation;
	protected ImageView adView;
	protected FrameLayout adFrame;
	protected ImageView sponsorImage;
	/**
	 * Set true in onAttach; nothing in this class clears it.
	 */
	protected boolean attached;
    /**
     * Inflater from the attaching activity; onCreateView uses it instead of its own inflater
     * parameter, so it relies on onAttach having run first.
     */
    protected LayoutInflater inflate;
	
	/**
	 * Key returned by AnalyticsManager.startPageView in onResume and handed back to endPageView in
	 * onPause.
	 */
	protected String analyticsKeyFragView;
	protected String analyticsKeyFragLoad;
	protected String analyticsKeyFragRequest;
	protected String analyticsKeyRequest;
	
	/**
	 * Google banner created on each DoubleClick request and added at the front of adFrame.
	 */
	private AdView gAdView;
	
	/****Dynamic**/
	private DynamicAd dynamic_ad;
	/**
	 * Key of the ad page view started in onAdShown or when a web ad finishes loading; onAdGone
	 * ends it.
	 */
	protected String analyticsKeyAdView;
	private WebView webAdView;
	private boolean update_pending;
	private boolean ad_showing;
	
	/**
	 * Width-to-height ratio for DoubleClick banners: a width of 640 gives a height of (int)(640 /
	 * 5.6875) = 112.
	 */
	public static final float BANNER_AD_AR = 5.6875f;

	/**
	 * Static view ids read in onCreateView to find the ad frame, image banner, web view and
	 * sponsor image; they are zero unless assigned before views are created.
	 */
	public static int RESOURCE_ID_SPONSOR_IMAGE;
	public static int RESOURCE_ID_AD_FRAME;
	public static int RESOURCE_ID_AD_IMAGE_VIEW;
	public static int RESOURCE_ID_WEB_AD_VIEW;
	
	/**
	 * Pixel width used to size image banners, web ads and DoubleClick banners.
	 */
	public static int BANNER_AD_WIDTH;
	
	/**
	 * When non-null, setWebAdView puts it in place of ?SITE? and fills the other placeholders in
	 * the web ad url.
	 */
	public static String AD_NRL_SITE;
	/**
	 * Eight-digit page id regenerated at the start of every updateAd call; being static, it is
	 * shared by all fragments and the latest update wins.
	 */
	public static String PAGE_ID;
	
	/****Layout**/
	public static int LAYOUT_FRAGMENT_BASE;
	/**
	 * Id of the frame inside LAYOUT_FRAGMENT_BASE that receives the subclass layout.
	 */
	public static int FRAGMENT_CHILD_FRAME;

	
	protected Handler handler;
	/**
	 * Minor and major strings passed to registerEvent when an ad is tapped or a web ad opens an
	 * outside link.
	 */
	public static String RESOURCE_STRING_EVENT_MINOR_AD =null;
	public static String RESOURCE_STRING_RESOURCE_MAJOR_AD =null;
	
	/**
	 * Receives taps on YouTube ads; when null, those ads open their url like any other.
	 */
	public static AdService.AdMediaListener adMediaListener;
	
	public static String AD_WEB_ANALYTICS_RES_MAJOR_STRING = "";
	/**
	 * Major string for the ad page views started in onAdShown and in a web ad's onPageFinished.
	 */
	public static String AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING = "";
	
	/**
	 * Width-to-height ratio for web ads, fixed when the class loads: 728/90 ≈ 8.09 on tablets and
	 * 320/50 = 6.4 on phones.
	 */
	private final static float WEB_ADVIEW_ASPECT_RATIO = ( BaseConfig.isTABLET ? (728f / 90f) : (320f / 50f) );
	
	/**
	 * Chosen in onCreate from getDefaultAdSource; updateAd requests ads only when this is
	 * BELRAVEL.
	 */
	protected YinzMenuActivity.AdSource adSource;
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		inflate = LayoutInflater.from(activity);
		attached = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // Created during onCreate on the main thread, so posted runnables run there;
	    // postOnUiThread drops runnables until this exists.
	    handler = new Handler();
	    format = new ViewFormatter();
	    rotation = getResources().getConfiguration().orientation;
	    // Subclasses change the source by overriding getDefaultAdSource.
	    adSource = getDefaultAdSource();
	}	
	
	/**
	 * Returns the default ad source for this fragment.
	 * 
	 * @return  The default ad source for this fragment.
	 */
	protected YinzMenuActivity.AdSource getDefaultAdSource()
	{
		return YinzMenuActivity.AdSource.BELRAVEL;
	}
	
    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {
        super.onActivityCreated(savedInstanceState);
        // populateViews runs after onCreateView has returned, so subclasses can fill views that
        // already exist.
        populateViews();
    }
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v;
		
		DLog.v("ADS", "calling onCreateVIew in yinz frag");
		
		//If there is a certain fragment layout used by all fragments
		//In such case, the implementation fragments only implement the 
		//getLayoutId()
		if(LAYOUT_FRAGMENT_BASE != 0)
		{
			DLog.v("ADS", "Fragment base != 0");
			// The shared base layout holds the ad frame and sponsor image; the subclass layout
			// from getLayoutId is inflated separately and added to FRAGMENT_CHILD_FRAME, so ad
			// views are searched in the base layout only.
			v = inflate.inflate(LAYOUT_FRAGMENT_BASE, container ,false);
			FrameLayout frame = (FrameLayout) v.findViewById(FRAGMENT_CHILD_FRAME);
			
			final View v1 = inflate.inflate(getLayoutId(), container, false );
			
			adFrame = (FrameLayout) v.findViewById(RESOURCE_ID_AD_FRAME);
			// The image and web ad views are looked up inside the ad frame; with no frame they
			// stay unset, and updateAd then goes ahead only if a sponsor image exists.
			if(adFrame != null) {
				adView = (ImageView) adFrame.findViewById(RESOURCE_ID_AD_IMAGE_VIEW);
				webAdView = (WebView) adFrame.findViewById(RESOURCE_ID_WEB_AD_VIEW);
			}
			sponsorImage = (ImageView) v.findViewById(RESOURCE_ID_SPONSOR_IMAGE);
			
			DLog.v("ADS", "Initialiaizng Ad views: frame null: " + (adFrame == null) + " view null: " + (adView == null));
				
			frame.addView(v1);

		}
		
		else
		{
			// Without a base layout, the subclass layout must hold the ad frame and sponsor image
			// itself.
			v = inflate.inflate(getLayoutId(), container, false );
			adFrame = (FrameLayout) v.findViewById(RESOURCE_ID_AD_FRAME);
			if(adFrame != null) {
				adView = (ImageView) adFrame.findViewById(RESOURCE_ID_AD_IMAGE_VIEW);
				webAdView = (WebView) adFrame.findViewById(RESOURCE_ID_WEB_AD_VIEW);
			}
			sponsorImage = (ImageView) v.findViewById(RESOURCE_ID_SPONSOR_IMAGE);
			DLog.v("ADS", "Initialiaizng Ad views: frame null: " + (adFrame == null) + " view null: " + (adView == null));
			
		}
		
		return v;
	}	

	@Override
	public void onResume() 
	{
	    super.onResume();
	    // refreshAd runs before the page view starts and does nothing while an earlier ad request
	    // is pending.
	    refreshAd();
	    if( AnalyticsManager.ANALYTICS_ENABLED && usesSimpleAnalytics() )
	    {
	    	analyticsKeyFragView = AnalyticsManager.startPageView( getAnalyticsMajorString(), getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId() );
	    }
	}

	@Override
	public void onPause() 
	{
	    super.onPause();
	    if( AnalyticsManager.ANALYTICS_ENABLED && usesSimpleAnalytics() )
	    {
	    	// Ends the page view started in onResume with the key kept then; both calls depend on
	    	// the same two conditions.
	    	AnalyticsManager.endPageView( analyticsKeyFragView );
	    }
	}


    /**
     * Subclasses return their own layout; when LAYOUT_FRAGMENT_BASE is set, this layout goes
     * inside its child frame.
     */
    protected int getLayoutId()
    {
    	return LAYOUT_FRAGMENT_BASE;
    }
    
    protected void populateViews()
    {
    	//no-op, override to fill in views with correct data
    }
		
	/**
	 * Posts to the handler made in onCreate; before onCreate the runnable is silently dropped.
	 */
	public void postOnUiThread( Runnable r )
	{
		if (handler != null)
			handler.post(r);
	}
	
	/**
	 * Sets visibility of the specified view on the UI thread.
	 */	
	protected void setViewVisibility(final View v, final int visibility)
	{
		// Posting keeps the change on the main thread even when this is called from an ad or image
		// callback; a null view is ignored.
		postOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				if( v != null )
					v.setVisibility(visibility);
			}
		});
	}
	
	/**
	 * Resource id of the analytics major string; 0 means none and makes getAnalyticsMajorString
	 * return null.
	 */
	public int getAnalyticsMajorResource()
	{
		return 0;
	}
	
	public int getAnalyticsMinorResource()
	{
		return 0;
	}

	/**
	 * When false, onResume and onPause skip page-view tracking so subclasses can handle it.
	 */
	public boolean usesSimpleAnalytics()
	{
		return true;
	}
	
	public String getAnalyticsMajorString()
	{
		final int id = this.getAnalyticsMajorResource();
		return id == 0 ? null : this.getResources().getString( this.getAnalyticsMajorResource() );
	}
	
	public String getAnalyticsMinorString()
	{
		final int id = this.getAnalyticsMinorResource();
		return id == 0 ? null : this.getResources().getString( id );
	}

	/**
	 * The team id is sent only when the config uses multiple urls; otherwise null.
	 */
	public String getAnalyticsTeamId() 
	{
		return BaseConfig.MULTIPLE_URLS ? BaseConfig.CURRENT_URL_ID : null;
	}

	protected String getAnalyticsGanString()
	{
		// Joins major and minor and ends the result with one slash: major "scores/" and minor
		// "live" give "scores/live/", a null major with minor "news" gives "news/", and both null
		// give null.
		String gan = this.getAnalyticsMajorString();
		final String minor = this.getAnalyticsMinorString();
		if( minor != null && minor.length() > 0 )
			gan = gan == null ? minor : gan + minor;
		if( gan != null && gan.charAt( gan.length() - 1 ) != '/' )
			gan += '/';
		return gan;
	}
	
	protected boolean isLandscapeOrientation()
	{
		return rotation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	protected boolean isPortraitOrientation()
	{
		// An undefined orientation counts as portrait, so the two helpers never both return true.
		return rotation == Configuration.ORIENTATION_PORTRAIT || rotation == Configuration.ORIENTATION_UNDEFINED;
	}
	
	///**Ads **//////
	
	protected void refreshAd()
	{
		// Skips the request while update_pending is set, so resuming again before the last ad
		// answer arrives doesn't start a second request.
		if(!updatePending())
		{
			DLog.v("ADS", "update not pending, calling updateAd()");
			updateAd();
		}
			
	}
	
	/**
	 * Called onResume to update the ad.
	 */
	private void updateAd()
	{		
		/**Fetch dynamic ad**/	
		//A new page id is generated for every ad update
		PAGE_ID = getRandomPageId();
		
		DLog.v("ADS", "Calling updateAd() in Fragment: fragment object id: " + this.hashCode());
		
		// Ads are requested only when there is an ad frame with an image view, or a sponsor image;
		// otherwise only a log line is written.
		if((adFrame != null && adView != null)|| sponsorImage != null)
		{
			
			DLog.v("ADS", "Ad source: " + adSource);
			
			// Only the BELRAVEL source requests anything here. Every other source leaves the views
			// untouched.
			if(adSource != YinzMenuActivity.AdSource.DOUBLECLICK )
			{
				if(adSource == YinzMenuActivity.AdSource.BELRAVEL)
				{
					
					YinzAnalyticsInterface i = null;
					// Either this fragment supplies the major and minor strings for the request,
					// or the activity must implement YinzAnalyticsInterface; a detached fragment
					// or a non-implementing activity returns before update_pending is set.
					if(useFragmentIdsForAds())
						i = this;
					else
					{
						DLog.v("Requesting yc ad");
						Activity a = this.getActivity();
						if(a == null)
							return;
						
						if(a instanceof YinzAnalyticsInterface)
							i = (YinzAnalyticsInterface)a;
					}
					
					if(i == null)
					{
						DLog.v("ADS", "interface is null");
						return;
					}
			
					
					DLog.v("ADS", "Requesting next ad for major: " + i.getAnalyticsMajorString() + " minor: " + i.getAnalyticsMinorString());
					// Set only on the BelraVel path, before the request, since a cached record
					// answers at once. The listener callbacks, or a web ad finishing its page load,
					// clear it. While it is true, refreshAd skips new requests.
					update_pending = true;
					// The anonymous listener handles the banner result in onAdReceived or
					// onAdError and the sponsor image in onSponsorReceived.
					AdService.getNextAd(i.getAnalyticsMajorString(), i.getAnalyticsMinorString(), new AdService.AdListener() 
					{
						@Override
						public void onAdError()
						{
							update_pending = false; 
							
							postOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									setViewVisibility(adFrame, View.GONE);
								}
								});
						}
						
						@Override
						public void onAdReceived(DynamicAd ad) 
						{
							update_pending = false; 
							
							if(ad != null)
								
							{
								DLog.v("ADS", "Received ad in YinzMenu: " + ad.image_uri + " type: " + ad.type + " click url: " + ad.url + " click url doublick id: " + ad.dc_unit_id);
							}
							
							else
							{
								DLog.v("ADS", "Received NULL ad in YinzMenu");
							}
							
							// Stored in the field so onClick and the posted runnables see the
							// latest ad; the runnables check it again because a later answer can
							// replace it.
							dynamic_ad = ad;
							
							// The type decides the display: DOUBLECLICK loads a Google banner,
							// WEB_ADVIEW loads a page, any other non-blank ad is shown as an
							// image, and a null or blank ad hides the frame.
							if(dynamic_ad != null && dynamic_ad.type == AdData.Type.DOUBLECLICK)
							{
								postOnUiThread(new Runnable()
								{
									public void run()
									{
										if(dynamic_ad != null)
											requestDoubleClickAd(dynamic_ad.dc_unit_id);
									}
									});
								
							}
							
							
							else if(dynamic_ad != null && !dynamic_ad.isBlank())
							{
								
								if(dynamic_ad.type == AdData.Type.WEB_ADVIEW)
								{
									
									
									postOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											// The image banner is hidden so only the web view
											// shows in the frame.
											setViewVisibility(adView, View.GONE);
										}
										});
									
									if(webAdView != null)
									{
										postOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												webAdView.setVisibility(View.VISIBLE);
												// setWebAdView touches the WebView, so it runs in
												// this posted runnable; it also makes adFrame
												// visible.
												setWebAdView(dynamic_ad);
											}
											});
										
										
									}					
									
									else
									{
										DLog.v("ADS", "Web ad view is null");
									}
								}
								else
								{
									// Taps on the image banner go to onClick, which opens
									// dynamic_ad.
									if(adView != null)
										adView.setOnClickListener(YinzFragment.this);
									
									// A cached image is set right away; otherwise it is downloaded
									// and the same steps run in the callback.
									if(ImageCache.containsImageForUrl(dynamic_ad.image_uri))
									{
										
										
										final Bitmap b = ImageCache.cachedImageForUrl(dynamic_ad.image_uri);
										if (b != null)
										{
											postOnUiThread(new Runnable()
					                		{
												public void run()
												{
													ImageFormatter.setImageWithWidth(b, adView, BANNER_AD_WIDTH, getActivity());
												}
											});
											
										}
										
										// The frame shows only when a bitmap was found, and only
										// then does onAdShown start the ad page view.
										setViewVisibility(adFrame, b == null ? View.GONE : View.VISIBLE);
										
										//NOTE: we may need to enforce aspect ratio based on ad placement, were forcing aspect ratio here...
										if(b !=null && dynamic_ad != null)
										{
											onAdShown(dynamic_ad);
										}
									}
										
									
									else
									{
										// dynamic_ad is passed as the tag and comes back as o, so
										// the callback shows and reports the ad it was requested
										// for even if dynamic_ad has changed since.
										ImageCache.retreiveImage(handler, dynamic_ad.image_uri, new ImageCache.ImageCacheListener()
										{
											@Override
											public void onImageRetreived(String url, final Bitmap b, Object o)
											{
												
												final DynamicAd ad = (DynamicAd) o;
												
												if (b != null)
												{
													postOnUiThread(new Runnable()
							                		{
														public void run()
														{
															ImageFormatter.setImageWithWidth(b, adView, BANNER_AD_WIDTH, getActivity());
														}
													});
													
												}
												
												
												setViewVisibility(adFrame, b != null ? View.VISIBLE : View.GONE);
												
												//NOTE: we may need to enforce aspect ratio based on ad placement, were forcing aspect ratio here...
												if(b !=null && ad != null)
												{
													onAdShown(ad);
												}
												
											}
											
										}, dynamic_ad);
									}
								}
							
						
							}
						
							else
							{
								setViewVisibility(adFrame, View.GONE);
								
							}
							
						}

						@Override
						public void onInlineAdsReceived(InlineAds ar) { }
						
						
						@Override
						public void onSponsorReceived(DynamicAd ad) {
							if (ad != null)
								DLog.v("ADS", "Calling onSponsorReceived(): sposnor iamge url: " + ad.image_uri );
							else 
								DLog.v("ADS", "Calling onSponsorReceived(): sponsor is null" );

							// A null or blank sponsor hides the sponsor image; otherwise the image
							// comes from the cache or a download.
							if (ad != null && !ad.isBlank())
							{
								if(ImageCache.containsImageForUrl(ad.image_uri))
								{
									final Bitmap b = ImageCache.cachedImageForUrl(ad.image_uri);
									if (sponsorImage != null)
									{
										postOnUiThread(new Runnable()
				                		{
											public void run()
											{
												// The bitmap is set only while the fragment still
												// has an activity.
												Activity a = getActivity();
												if (a != null)
												{
													sponsorImage.setImageBitmap(b);
													sponsorImage.setVisibility(View.VISIBLE);
												}																									
											}
										});
									}
									
								}
								else
								{
									DLog.v("ADS", "Sponsor 1");

									ImageCache.retreiveImage(handler, ad.image_uri, new ImageCache.ImageCacheListener()
									{
										@Override
										public void onImageRetreived(String url, final Bitmap bitmap, Object o) 
										{
											final Bitmap b = bitmap;
											DLog.v("ADS", "Sponsor onImageRetrieved");
											if (sponsorImage != null) 	
											{
												DLog.v("ADS", "Sponsor onImageRetrieved image not null");

												postOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														Activity a = getActivity();
														if (a != null)
														{
															DLog.v("ADS", "Setting sponsor image");

															sponsorImage.setImageBitmap(b);
															sponsorImage.setVisibility(View.VISIBLE);
														}
														else
														{
															DLog.v("ADS", "Sponsor 2");

														}
													}
												});
											}
											
										}					        				
									}, ad);
								}
							}
							else
							{
								DLog.v("ADS", "Sponsor 3");

								if (sponsorImage != null)
								{
									postOnUiThread(new Runnable()
				                	{
										public void run()
										{
											sponsorImage.setVisibility(View.GONE);			
										}
									});
									
									
									
								}
							}
						}
					});// end get ad
				}
			}
		}
		else
		{
			DLog.v("ADS", "Found null views in fragment updateAd(): fragment object id: " + this.hashCode());
		}
		
	}
	

	
	/**
	 * Return true to make the fragment itself supply the ad request's major and minor strings
	 * instead of the activity.
	 */
	protected boolean useFragmentIdsForAds()
	{
		return false;
	}
	
	/**
	 * Lets callers check whether an ad request is still waiting for its answer or its web page.
	 */
	public boolean updatePending()
	{
		return update_pending;
	}
	
	public boolean adShowing()
	{
		return ad_showing;
	}
	

	
	/**
	 * Sizes the web ad view, routes its links and loads the ad page; callers must ensure webAdView
	 * isn't null and run this on the main thread. Without an activity it does nothing.
	 */
	protected void setWebAdView(final DynamicAd ad)
	{
		Activity a = getActivity();		
		if (a != null)
	   {
			
			  int webview_width = BANNER_AD_WIDTH;
			  // Height follows the fixed ratio: a 640-pixel width on a phone gives 640 / 6.4 =
			  // 100.
			  int webview_height = (int) (webview_width / WEB_ADVIEW_ASPECT_RATIO);
			  
			  if(BaseConfig.isTABLET)
			  {
				  // On tablets the width is widened by 40 dp and FrameLayout params are used;
				  // phones get RelativeLayout params centered in the parent, so each branch's
				  // params class has to suit the web view's parent on that device.
				  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(webview_width + UiUtils.pixelsFromDips( 40, a ), webview_height);
			
				  // Ads not marked persist get an 18 dp top margin.
				  if(ad.persist == false)
					  params.topMargin = UiUtils.pixelsFromDips( 18, a );
				  webAdView.setLayoutParams(params);
			  }
			  
			  else
			  {
				  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(webview_width, webview_height);
				  if(ad.persist == false)
					  params.topMargin = UiUtils.pixelsFromDips( 18, a );
				  params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				 
				  webAdView.setLayoutParams(params);
			  }
			  
				WebSettings settings = webAdView.getSettings();
				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls( false );

				webAdView.setWebViewClient( new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						DLog.v("ADS","WebViewActivity callback shouldOverride for url: " + url);

						//Any url other than the ad itself is opened externally
						if(!url.equals(ad.web_adview_url))
						{
							
							
							// Handled here and true is returned so the WebView doesn't navigate;
							// the tap is counted only when an activity was found to open the url.
							Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                		try {
	                			startActivity(browser);
	                		
	                			//Analytics
	                			AnalyticsManager.registerEvent(RESOURCE_STRING_RESOURCE_MAJOR_AD, ad.id, RESOURCE_STRING_EVENT_MINOR_AD, getAnalyticsTeamId());
	                		} catch (ActivityNotFoundException e) {
	                			DLog.e("No activity for url: " + url, e);
	                		}
	                		
	                		return true;
	                		
						}
						// The ad's own url is read at callback time, after placeholder
						// substitution, and stays in the WebView.
						return false;
					}					

					public void onPageFinished (WebView view, String url)
				    {
						DLog.v("ADS","WebViewActivity callback onPageFinished for url: " + url);
				        super.onPageFinished(view, url);
				        // Finishing a page load clears update_pending even though onAdReceived
				        // already did; only the ad url itself starts an ad page view.
				        update_pending = false; 
				        
				        if(url.equals(ad.web_adview_url))
				        	analyticsKeyAdView = AnalyticsManager.startPageView(AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING, ad.id, null, getAnalyticsTeamId());
				    }
						
					
				} );
					
				
				// Placeholders are filled only when AD_NRL_SITE is set, and the url is changed on
				// the ad object itself, so later comparisons use the filled url; ?RANDOM? gets an
				// id different from PAGE_ID.
				if(AD_NRL_SITE != null){
					ad.web_adview_url = ad.web_adview_url.replace("?SITE?", AD_NRL_SITE);
					ad.web_adview_url = ad.web_adview_url.replace("?RANDOM?",  getRandomIdNotMatching(PAGE_ID));
					ad.web_adview_url = ad.web_adview_url.replace("?PAGEID?",  PAGE_ID);
					ad.web_adview_url = ad.web_adview_url.replace("?CUSTOMER?",  "ANDROID.APP");
					ad.web_adview_url = ad.web_adview_url.replace("?PAGETYPE?", BaseConfig.isTABLET ? "/pagetype=RETINA" : "");
					try {
						// UTF-8 is always supported, so encoding should succeed; if the exception
						// does occur, it is logged and ?USERAGENT? stays in the url.
						ad.web_adview_url = ad.web_adview_url.replace("?USERAGENT?",  URLEncoder.encode("Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30", "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						DLog.e("Couldn't encode URL: " + ad.web_adview_url, e);
					}
				}
	            
				DLog.v("ADS", "Attempting to load : " + ad.web_adview_url);
				
				webAdView.loadUrl(ad.web_adview_url);
	            // The frame becomes visible as soon as loading starts, before onPageFinished.
	            adFrame.setVisibility( View.VISIBLE );
	   }
	}
	
	private String getRandomPageId(){
		// Math.random() lies in [0, 1), so the floor is 0 to 89999999, and adding 10000000 gives
		// an eight-digit id from 10000000 to 99999999.
		long random = (long) Math.floor(Math.random() * 90000000) + 10000000;
		return Long.toString(random);
	}
	
	private String getRandomIdNotMatching(String pageId){
		String next = pageId;
		// Draws until the new id differs from pageId; a null pageId ends after one draw, since the
		// first draw is never null.
		while(next == pageId || next.equals(pageId)){
			next = getRandomPageId();
		}
        return next;
	}
	
	
	private void requestDoubleClickAd(String unit_id)
	{
		// The image banner is hidden first, even when no unit id is given.
		adView.setVisibility(View.GONE);
		
		// The Google banner is always requested at a fixed 320 by 50 size.
		int width = 320;
				
		int height = 50;
		
	if(unit_id != null && unit_id.length() > 0)
	{
		DLog.v("ADS", "Requesting DC ad size: " + width + " " + height);
		
		 gAdView = new AdView(getActivity());
        gAdView.setAdUnitId(unit_id);
        gAdView.setAdSize(new AdSize(width, height));
        
        AdRequest adRequest = new AdRequest.Builder().build();
        
        
		// Added at index 0 of adFrame, so it is drawn beneath the frame's other children; each
		// call adds a new AdView.
		adFrame.addView(gAdView, 0);
		
		
        gAdView.setAdListener(new AdListener () {
            public void onReceiveAd() {
                /*
                 * The ads has been received and can be displayed
                 */
                gAdView.setLayoutParams(new RelativeLayout.LayoutParams(BANNER_AD_WIDTH, (int) (BANNER_AD_WIDTH / BANNER_AD_AR)));
                adFrame.setVisibility(View.VISIBLE);
                
            }

            public void onFailedToReceiveAd(int errorCode) { 
                DLog.v("ADS", "Ad error: " + errorCode);
            }

			
        });
        
        gAdView.loadAd(adRequest);
	}
	else
	{
		// A null or empty unit id hides the whole frame.
		adFrame.setVisibility(View.GONE);
	}
    
}
	
	
	@Override
	public void onAdShown(DynamicAd ad)
	{
		//Responsible for generating a startpage view / event
		analyticsKeyAdView = AnalyticsManager.startPageView(YinzFragment.AD_ANALYTICS_BAN_VIEW_RES_MAJOR_STRING, ad.id, null, "");
	}
	
	@Override
	public void onAdGone(DynamicAd ad)
	{
		// Ends whichever ad page view was started last, in onAdShown or in a web ad's
		// onPageFinished.
		AnalyticsManager.endPageView( analyticsKeyAdView );
	}
	
	@Override
	public void onClick(View v) 
	{
		// A tap on the banner opens its ad: a YouTube ad through adMediaListener, any other in the
		// browser. Override to handle other clicks.
		if (v == adView && dynamic_ad != null)
		{
			AnalyticsManager.registerEvent(RESOURCE_STRING_RESOURCE_MAJOR_AD, dynamic_ad.id, RESOURCE_STRING_EVENT_MINOR_AD, getAnalyticsTeamId());
			if (dynamic_ad.type == AdData.Type.YOUTUBE && adMediaListener != null)
				adMediaListener.onMediaAdClicked(dynamic_ad);
			else
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dynamic_ad.url)));
		}
	}
		
}
