package com.belravel.common.android.ui.menu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.DynamicAd;
import com.belravel.common.android.ads.InlineAds;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.radio.PulseRadioButtonListener;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The older base screen: a Titlebar over the screen's own layout, a loading spinner over that
 * layout and a banner ad under it. Subclasses put their layout in with setContentView from
 * populateViews, then fill the titlebar in populateTitlebar.
 */
public abstract class YinzMenuActivity extends YinzActivity implements View.OnClickListener
{
	public enum AdSource { BELRAVEL, DOUBLECLICK }

	/** Gives the screen that a navigation menu entry opens, or null. */
	public interface NavigationMenuIntentResolver
	{
		public Intent intentForEntry(Context context, NavigationMenuEntry entry);
	}

	// Set from the app config
	public static boolean NETWORK_MENU_CONFIG = false;
	public static boolean SIDE_MENU_MODE = false;
	public static boolean SUPPRESS_TRANSITIONS = false;
	public static boolean ADS_ENABLED = false;
	/** The feeds' YinzNode chooses the ad source. */
	public static boolean DYNAMIC_ADS_ENABLED = false;
	public static boolean GOOGLE_ADS_TESTING = false;
	public static boolean has_titlebar_radio = false;
	public static boolean RADIO_ANIM_PULSE = false;
	public static List<String> radioScreens = new ArrayList<String>();
	public static boolean MULTIPLE_THEMES = false;

	public static String RESOURCE_STRING_EVENT_MINOR_AD;
	public static String RESOURCE_STRING_RESOURCE_MAJOR_AD;
	public static String RESOURCE_STRING_GOOGLE_DOUBLECLICK_AD_UNIT_ID;
	public static String LOC_CHECK_URL;

	protected Titlebar titlebar;
	protected AdSource adSource;

	/** Set while the location settings prompt is showing, so that only one is shown. */
	protected boolean lbs_prompt_showing = false;

	private FrameLayout contentFrame;
	private View spinnerFrame;
	private ProgressSpinner spinner;
	private ImageView adView;
	private DynamicAd shownAd;
	private ProgressDialog geoDialog;
	/** The titlebar radio's button and its views, on the screens that the config names. */
	private RadioButtonListener radioListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// No source of the screen's own waits for the feeds' choice when ads are dynamic.
		adSource = defaultAdSource();
		if (adSource == null && !DYNAMIC_ADS_ENABLED)
			adSource = AdSource.BELRAVEL;

		buildFrame();
		populateViews();
		populateTitlebar();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		updateAd();
		// The screen in front is the one whose radio button follows the stream.
		if (radioListener != null)
		{
			RadioService.setRadioListeners(radioListener);
			radioListener.updateRadioButtonState();
		}
	}

	private void buildFrame()
	{
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		titlebar = new Titlebar(this);
		root.addView(titlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout body = new FrameLayout(this);
		contentFrame = new FrameLayout(this);
		body.addView(contentFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout spinnerHolder = new FrameLayout(this);
		spinner = new ProgressSpinner(this);
		spinner.setImageResource(android.R.drawable.ic_popup_sync);
		spinnerHolder.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		spinnerHolder.setVisibility(View.GONE);
		body.addView(spinnerHolder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		spinnerFrame = spinnerHolder;
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		adView = new ImageView(this);
		adView.setAdjustViewBounds(true);
		adView.setVisibility(View.GONE);
		adView.setOnClickListener(this);
		root.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		super.setContentView(root);
	}

	/** Puts the screen's own layout under the titlebar. */
	@Override
	public void setContentView(int layoutResID)
	{
		contentFrame.removeAllViews();
		inflate.inflate(layoutResID, contentFrame, true);
	}

	/** Finds the screen's views and sets them up; the titlebar is filled afterwards. */
	protected void populateViews() {}

	/** Puts the radio's button on the left of the titlebar of the screens that the config names. */
	protected void populateTitlebar()
	{
		if (has_titlebar_radio && radioScreens.contains(getClass().getSimpleName()))
		{
			if (radioListener == null)
				radioListener = buildRadioButton();
			titlebar.setLeftView(radioListener.button);
		}
	}

	/**
	 * The button plays the configured station and stops it again; its play, stop and buffering
	 * images are shown by its listener.
	 */
	private RadioButtonListener buildRadioButton()
	{
		final Stream station = new Stream(getString(RadioService.RESOURCE_ID_URL));
		FrameLayout button = new FrameLayout(this);
		button.setContentDescription("Radio");
		ImageView play = radioImage(button, android.R.drawable.ic_media_play);
		ImageView stop = radioImage(button, android.R.drawable.ic_media_pause);
		ImageView buffer = radioImage(button, android.R.drawable.ic_popup_sync);
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent radio = new Intent(YinzMenuActivity.this, RadioService.class);
				if (RadioService.RUNNING)
					stopService(radio);
				else
				{
					RadioService.url = station.url;
					startService(radio);
				}
			}
		});
		return RADIO_ANIM_PULSE ? new PulseRadioButtonListener(this, button, play, stop, buffer, station)
				: new RadioButtonListener(this, button, play, stop, buffer, station);
	}

	private ImageView radioImage(FrameLayout button, int image)
	{
		ImageView view = new ImageView(this);
		view.setImageResource(image);
		view.setVisibility(View.INVISIBLE);
		button.addView(view);
		return view;
	}

	public void onClick(View v)
	{
		if (v == adView && shownAd != null && shownAd.url != null && shownAd.url.length() > 0)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shownAd.url)));
			AnalyticsManager.registerEvent(RESOURCE_STRING_RESOURCE_MAJOR_AD, shownAd.id, RESOURCE_STRING_EVENT_MINOR_AD, getAnalyticsTeamId());
		}
	}

	// Ads

	/**
	 * The screen's own ad source, or null for none. It is read once, in onCreate.
	 */
	protected AdSource defaultAdSource()
	{
		return null;
	}

	/** Asks for the next ad of this page and shows its image in the banner under the page. */
	protected void updateAd()
	{
		if (!ADS_ENABLED || adSource != AdSource.BELRAVEL)
			return;

		AdService.getNextAd(getAnalyticsMajorString(), getAnalyticsMinorString(), new AdService.AdListener()
		{
			public void onAdReceived(DynamicAd ad)
			{
				if (ad == null || ad.isBlank())
				{
					showAd(null, null);
					return;
				}
				ImageCache.retreiveImage(mainHandler, ad.image_uri, new ImageCache.ImageCacheListener()
				{
					public void onImageRetreived(String url, Bitmap image, Object object)
					{
						showAd((DynamicAd) object, image);
					}
				}, ad);
			}

			public void onInlineAdsReceived(InlineAds inlines) {}

			public void onSponsorReceived(DynamicAd ad) {}

			public void onAdError()
			{
				showAd(null, null);
			}
		});
	}

	private void showAd(final DynamicAd ad, final Bitmap image)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				shownAd = (image == null) ? null : ad;
				adView.setImageBitmap(image);
				adView.setVisibility(image == null ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * This screen has no navigation menu of its own, so there is no sponsor logo to show or hide
	 * here; a subclass that adds a menu does it.
	 */
	protected void updateNavSponsorLogo(boolean show) {}

	// Market and location

	protected boolean inMarket()
	{
		return BaseConfig.inMarket();
	}

	/** Radio streams are offered in the team's market. */
	protected boolean inRadioMarket()
	{
		return inMarket();
	}

	/** Called after the radio market has been checked. */
	protected void onRadioMarketUpdateSuccess() {}

	/** Called after a new location fix has been accepted. */
	protected void onLocationFixUpdate() {}

	/**
	 * Whether location is on for the provider (for NETWORK_AND_GPS, either one). If it is not and
	 * promptUser is set, the location settings are offered, one prompt at a time.
	 */
	protected boolean checkLbsSettings(YinzLocationManager.Provider provider, boolean promptUser)
	{
		boolean enabled = (provider == YinzLocationManager.Provider.GPS) ? YinzLocationManager.gpsEnabled()
				: (provider == YinzLocationManager.Provider.NETWORK) ? YinzLocationManager.networkEnabled()
				: (YinzLocationManager.networkEnabled() || YinzLocationManager.gpsEnabled());

		if (!enabled && promptUser && !lbs_prompt_showing)
		{
			lbs_prompt_showing = true;
			Popup.actionPopup(this, "Enable Location Services", "Your location is required for this feature. Would you like to go to LBS Settings now?", new Runnable()
			{
				public void run()
				{
					lbs_prompt_showing = false;
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			}, "Settings", new Runnable()
			{
				public void run()
				{
					lbs_prompt_showing = false;
				}
			}, "Cancel");
		}
		return enabled;
	}

	// Spinners

	/** Shows the spinner over the page and starts it turning. */
	protected void showLoadingSpinner()
	{
		spinnerFrame.setVisibility(View.VISIBLE);
		spinner.startAnimation();
	}

	public void showSpinner()
	{
		showLoadingSpinner();
	}

	public void hideSpinner()
	{
		spinnerFrame.setVisibility(View.GONE);
		spinner.stopAnimation();
	}

	/** Shows the spinner on the UI thread. */
	public void postShowSpinner()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				showSpinner();
			}
		});
	}

	/** Hides the spinner on the UI thread. */
	public void postHideSpinner()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				hideSpinner();
			}
		});
	}

	protected void showGeoFixingSpinner()
	{
		try
		{
			// The dialog is reused while it exists and made again after it was dismissed.
			if (geoDialog == null)
				geoDialog = ProgressDialog.show(this, "", "Checking Location...", true);
			else
				geoDialog.show();
		}
		catch (WindowManager.BadTokenException e)
		{
			e.printStackTrace();
		}
		if (geoDialog != null)
			geoDialog.setCancelable(true);
	}

	protected void hideGeoFixingSpinner()
	{
		if (geoDialog != null)
		{
			try
			{
				geoDialog.dismiss();
				geoDialog = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void postShowGeoFixingSpinner()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				showGeoFixingSpinner();
			}
		});
	}

	protected void postHideGeoFixingSpinner()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				hideGeoFixingSpinner();
			}
		});
	}
}
