package com.belravel.gameday.util;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.OmnitureManager;
import com.belravel.common.android.analytics.YinzAnalyticsInterface;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.social.twitter.Shareable;
import com.belravel.common.android.ui.FramedProgressSpinner;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.side.NavigationDrawerMenu;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.gameday.live.FencedCameraSelectionActivity;
import com.belravel.nba.allstar.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Base activity that hosts a child layout inside a shared frame with optional side drawer, action
 * bar refresh button, loading spinners, splash screens, sponsor header and sharing.
 */
public class YinzUniversalActivity extends YinzActivity 
	implements NavigationDrawerMenu.NavigationDrawerListener,View.OnClickListener,AutoupdateManager.AutoupdatingActivity,Animation.AnimationListener,LoadingFragment.LoadListener,YinzNodeListener, YinzAnalyticsInterface, Shareable {

	/** String key for the intent extra signifying that a launched Activity is a top level feature,
	 *  thus placing it under the Universal Activity's special auto-features */
	public static final String EXTRA_IS_TOP_LEVEL_FEATURE = "yinz tablet activity is top level feature";

	/** The value of the ResourceNavigation for the refresh icon */
	public static int RESOURCE_ID_REFRESH_ICON = 0;

	/** The value of the ResourceNavigation for the alt refresh icon (for autoupdate) */
	public static int RESOURCE_ID_AUTOREFRESH_ICON = 0;

	/** The value of the ResourceNavigation for the autoupdate animation XML */
	public static int RESOURCE_ID_AUTOREFRESH_ANIMATION = 0;

	/**
	 * Resource ids default to 0 and must be assigned before any activity is created, because
	 * onCreate looks the views up once.
	 */
	public static int RESOURCE_ID_SPINNER_FRAME = 0;
	public static int RESOURCE_ID_SPINNER = 0;

	public static int RESOURCE_ID_FRAME_SPINNER_FRAME = 0;
	public static int RESOURCE_ID_FRAME_SPINNER = 0;

	/** Resource identifier for the first splash view */
	public static int RESOURCE_ID_SPLASH = 0;

	/** Resource identifier for the second splash view */
	public static int RESOURCE_ID_SECONDSPLASH = 0;


	public static int RESOURCE_ID_OVERLAY = 0;
	public static int RESOURCE_ID_OVERLAY_LABEL = 0;

	/** Root view for the Activity, in a ViewGroup */
	public static final int RESOURCE_ID_ROOT = R.id.drawer_layout;

	/** URL For Second Splash, downloaded from config with identifiable fragment */
	public static String SECONDSPLASH_URL;
	
	public static String ACTION_SPONSOR_LOGO_URL;
	
	public static int RESOURCE_ID_ANIMATION_FADE_OUT;
	public static int RESOURCE_ID_ANIMATION_FADE_IN;
	
	/** specifies whether or not a second splash should be shown **/
	public static boolean SECONDSPLASH_ENABLED;
	public static String SECONDSPLASH_CONFIG;
	
	/** Duration of first splash **/
	public static long SPLASH_DURATION = 4000;

	/** Duration of SECOND splash */
	public static long SECONDSPLASH_DURATION;

	/**
	 * Preferences file holding the stored second splash version for each key.
	 */
	public static final String SPLASH_PREFS_FILE = "SplashPrefs";

	/**
	 * The target app's package name is appended after "id=".
	 */
	public static final String GOOGLE_PLAY_APP_URL = "https://play.google.com/store/apps/details?id=";

	public static final String APP_IMAGES_DIRECTORY = "Images";
	
	/** map to keep mapping for each menu item to activity to intent */
	public static YinzMenuActivity.NavigationMenuIntentResolver INTENT_RESOLVER = null;

	/**
	 * Read in onCreate and in every spinner call, so it must not change while activities are
	 * alive.
	 */
	public static boolean USE_FRAME_ANIMATION_SPINNER = false;

	/** List of social outlets for speicifc to activity deletegates */
	public static final CharSequence[] share_options_array =  { "Facebook", "Twitter", "Email"};

	/** default splash image name */
	private String splash_name = "";

	/** name for second splash in market version **/
	private String market_splash_name = "";
	
	private AdAdapter sponsorAdapter;

	protected LayoutInflater inflate;
	protected ViewFormatter format;
	protected ProgressSpinner spinner;
	protected Handler mainHandler;
	protected FragmentManager fragmentManager;
	protected Fragment childFragment;

	/** Animation object for autoupdate */
	private Animation autorefreshAnimation;
	protected boolean refreshAnimating;


	protected View root;
	protected ImageView splashView;
	private ImageView secondsplashView;
	private ImageView sponsorImage;

	protected View childView;
	protected FrameLayout contentFrame;

	protected TextView overlayLabel;
	protected ImageView overlayLogo;
	protected View overlayView;

	protected View spinnerFrame;

	protected boolean refreshButtonActivity;
	protected ImageView refreshButton;

	protected NavigationDrawerMenu menu;
	protected ListView menuList;
	protected LinearLayout menuListFrame;
	protected DrawerLayout drawerLayout;
	protected ActionBarDrawerToggle drawerToggle;
	protected ActionBar actionBar;
	protected int menuPosition; 
	protected int rotation;

	/** Whether or not activities should use a side menu **/
	public static boolean HAS_SIDE_MENU = false;
	
	private ImageView actionSponsorView;
	private FrameLayout adFrame;

	/** The filesystem location where we should save the splash */
	protected volatile File secondsplashFile;

	private ProgressDialog geoDialog;

	/** Whether or not this activity should behave as the top level */
	private boolean isTopLevel = false;

	/** Flagging whether or not the user has the GPS prompt currently showing, to disallow multiple dialogs */
	protected boolean lbs_prompt_showing = false;

	protected FramedProgressSpinner frame_spinner;
	protected View frame_spinnerFrame;

	/** The bitmap of the downloaded splash depending on version **/
	private Bitmap secondsplashImage;

	private boolean deviceIsLandscape;

	/** Whether the market splash should be used or not */
	private boolean usingMarketSplash = false;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before the layout below is inflated so the views pick it up.
		if (!(this instanceof FencedCameraSelectionActivity))
			setTheme(R.style.Theme_Sb49);


		inflate = LayoutInflater.from(this);
		format = new ViewFormatter();

		mainHandler = new Handler();  

		// Orientation is captured only here; the landscape and portrait checks report the
		// orientation at creation time.
		rotation = super.getResources().getConfiguration().orientation;

		// Check if the caller wants this to be top level feature
		isTopLevel = getIntent().getBooleanExtra(EXTRA_IS_TOP_LEVEL_FEATURE, false);

		// Set content for the actual menu
		super.setContentView(R.layout.yinz_universal_tab_activity);

		root = (ViewGroup) super.findViewById(RESOURCE_ID_ROOT);
		splashView =   (ImageView)findViewById(RESOURCE_ID_SPLASH);
		secondsplashView = (ImageView) super.findViewById(RESOURCE_ID_SECONDSPLASH);


		sponsorImage = (ImageView) super.findViewById(R.id.activity_sponsor_header);
		// The child content frame must be found before any call to setContentView, which inserts
		// into it.
		contentFrame = (FrameLayout) findViewById(R.id.child_content_frame);

		// Drawer fields stay null without a side menu; onResume relies on this flag matching what
		// onCreate saw.
		if ( HAS_SIDE_MENU ) {
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerLayout.setScrimColor(Color.TRANSPARENT);
			if ( !hasOverlayActionBar() )
				drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

			menuList = (ListView)findViewById(R.id.navigation_menu);
			menuListFrame = (LinearLayout)findViewById(R.id.navigation_menu_frame);
			menu = new NavigationDrawerMenu(this,menuList,this);

			menuPosition = menu.getPosition();

			//if this is top-level, create its toggle
			if (isTopLevelActivity()) {
				// Only top-level activities get the drawer toggle; others keep Up, handled as Back
				// in onOptionsItemSelected.
				drawerToggle = new ActionBarDrawerToggle(
						this,                  /* host Activity */
						drawerLayout,         /* DrawerLayout object */
						R.drawable.ic_drawer,  /* nav drawer icon to replace 'Up' caret */
						R.string.open_menu_accessibility_string,  /* "open drawer" description */
						R.string.close_menu_accessibility_string  /* "close drawer" description */
						) {

					@Override
					public void onDrawerStateChanged(int newState) {
					}

					/** Called when a drawer has settled in a completely closed state. */
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
						menuList.invalidateViews();
					}

					/** Called when a drawer has settled in a completely open state. */
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
					}
				};

			}

			if ( drawerToggle != null )
				drawerLayout.setDrawerListener(drawerToggle);
		}

		fragmentManager = getFragmentManager();
		actionBar = getActionBar();

		if ( disableActionBar() ) {
			actionBar.hide();
		}

		DLog.v("ActionBar", "Getting action bar, action bar null: " + (actionBar == null));

		setActionBarOptions();

		if ( hasOverlayActionBar() ) {
			View menuOffset = findViewById(R.id.navigation_menu_offset);
			menuOffset.setVisibility(View.VISIBLE);
		}

		spinner = (ProgressSpinner) super.findViewById(RESOURCE_ID_SPINNER);
		spinnerFrame = super.findViewById(RESOURCE_ID_SPINNER_FRAME);
		
		if ( USE_FRAME_ANIMATION_SPINNER ) {
			frame_spinner = (FramedProgressSpinner) super.findViewById(RESOURCE_ID_FRAME_SPINNER);
			frame_spinnerFrame = super.findViewById(RESOURCE_ID_FRAME_SPINNER_FRAME);
		}

		// Width in density-independent pixels, for example 1280 px at density 2.0 gives 640; used
		// only for logging.
		int dips = (int)(BaseConfig.DISPLAY_WIDTH / BaseConfig.DISPLAY_DENSITY_FACTOR);

		DLog.v("Config", "Screen Width in Dips: " + dips);

		if(OmnitureManager.OMNITURE_ENABLED)
		{
			OmnitureManager
					.configureAppMeasurement(this);		
		}

		overlayView = super.findViewById(R.id.yinz_universal_activity_overlay);
		overlayLabel = (TextView) super.findViewById(R.id.yinz_universal_activity_overlay_label);
		// Subclass hooks run in this order: find views, set up loaders, then start loading.
		populateViews();
		initLoaders();
		dispatchLoaders();
		sponsorAdapter = new AdAdapter(this, mainHandler, this);
		sponsorAdapter.setSponsorView(sponsorImage);
		DLog.v("ADS","SPonsor adapter id: " +sponsorAdapter.hashCode());
		sponsorAdapter.updateSponsor();
	}

	/** Resets the intent */
	@Override
	public void onNewIntent(Intent i) {
		// Reset intent
		this.setIntent(i);
		// Keeps the drawer selection restored in onResume in step with the menu.
		if ( HAS_SIDE_MENU )
			this.menuPosition = menu != null ? menu.getPosition() : 0;

		// check if the caller wants this to be top level feature
		if (i.hasExtra(EXTRA_IS_TOP_LEVEL_FEATURE))
			isTopLevel = i.getBooleanExtra(EXTRA_IS_TOP_LEVEL_FEATURE, false);

	}

	protected void setYinzBackgroundColor(int id)	 {
		if (root != null)
			root.setBackgroundColor(id);
	}

	/** Finds all relevant views and sets things like onClick listeners, etc */
	protected void populateViews() {}

	/** Returns the view from the activity view hierarchy, does not give you children of universal activity*/
	public View superFindViewById(int identifier){
		return super.findViewById(identifier);
	}

	// Autoupdate
	@Override
	protected void onResume() {
		super.onResume();

		if ( HAS_SIDE_MENU ) {
			menu.setPosition(this.menuPosition);
			menuList.setSelection(menuPosition);
		}

		// Autoupdate runs only while resumed; onPause always stops it.
		if (shouldAutoupdate()) {
			DLog.v("Auto", "STARTING autoupdate");
			AutoupdateManager.startUpdating(this, mainHandler);
		} else {
			DLog.v("Auto", "STOPPING autoupdate");
			AutoupdateManager.stopUpdating();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		DLog.v("Auto", "STOPPING autoupdate");
		AutoupdateManager.stopUpdating();
	}

	/** Setup action bar options if needed*/
	protected void setActionBarOptions() {
		if ( actionBar != null ) {
			DLog.v("ActionBar", "Setting action bar options:");

		}
	}

	/** Simple call to super content view */
	public void superSetContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	/** Simple call to change title in the action bar */
	public void setActionBarTitle( String title) {
		if ( actionBar != null ) {
			actionBar.setDisplayShowCustomEnabled(true);
			View v = inflate.inflate(R.layout.titlebar_center_label, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.CENTER;
			actionBar.setCustomView(v,layout);
			((TextView)actionBar.getCustomView().findViewById(R.id.title_text)).setText(title);
		}

	}

	public void setActionBarCenterView(View v ) {
		if ( actionBar != null ) {
			actionBar.setDisplayShowCustomEnabled(true);

			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
			layout.gravity = Gravity.CENTER;
			actionBar.setCustomView(v,layout);

		}
	}

	/** Used in onCreate to determine extra logic that should be done depending on if this Activity is top level */
	protected boolean isTopLevelActivity() {
		return isTopLevel;
	}

	/** Used in onCreate to know if the action bar overlays the content, so the menu can set a proper offset */
	protected boolean hasOverlayActionBar() { return false; }

	/** Used to see if the activity should even have an action bar at all */
	protected boolean disableActionBar() { return false; }

	/**
	 * Child layouts go into the content frame rather than replacing the whole activity layout; the
	 * call must come after this class's onCreate has found the frame.
	 */
	@Override
	public void setContentView(int resourceId){
		// Inflating with a null parent drops the layout parameters of the child's root view.
		childView = inflate.inflate(resourceId,null);
		contentFrame.removeAllViews();
		contentFrame.addView(childView);

	}

	/**
	 * Subclasses may return another menu; the refresh button is wired only if it contains
	 * action_refresh.
	 */
	protected int getMenuResource() { return R.menu.refresh; }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		DLog.v("*****Calling on cereateOptionsMenu");
		getMenuInflater().inflate(getMenuResource(), menu);
		MenuItem item = menu.findItem(R.id.action_refresh);
		DLog.v("*****FOUND REFRESH: " + (item != null));
		if ( item != null ) {
			refreshButtonActivity = true;
			refreshButton = (ImageView)item.getActionView().findViewById(R.id.refresh_image_view);
			refreshButton.setOnClickListener(this);
		}
		return true;
	}

	@Override
	public void navigationItemClicked(NavigationMenuEntry entry,int position) {
		DLog.v("NBATablet", "Calling navigation ITem clicked for entry: " + entry.name);

		final Context context = this;

		if(menuList!=null) menuList.setSelection(position);

		// Home entries do nothing besides closing the drawer.
		if (entry.type==NavigationMenuEntry.EntryType.HOME){
		} else if (entry.type == NavigationMenuEntry.EntryType.APP_DL_LAUNCH) {
			// A null intent or a missing app leads to the download prompt.
			Intent i = INTENT_RESOLVER.intentForEntry(this, entry);
			launchApp(i, context, entry);
		} else  {
			Intent i;
			DLog.v("Retreiving Intent for clicked item entry: ");
			// A null intent launches nothing, but the drawer is still closed.
			if ((i = INTENT_RESOLVER.intentForEntry(this, entry)) != null) {
				DLog.v("Intent object id: " + i.hashCode() + " duplciate type: " + entry.duplicate_type);

				// Reuse an existing instance unless the entry allows duplicates
				if (!entry.duplicate_type) i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		} 
		//close drawer
		if (drawerLayout!=null) drawerLayout.closeDrawer(menuListFrame);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if ( drawerToggle != null )
			drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if ( drawerToggle != null ) {
			// Pass any configuration change to the drawer toggls
			drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The drawer toggle gets the first chance to consume the item.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId()) {
		case android.R.id.home: {
			// On a top-level activity Home is consumed without navigating back.
			if (!isTopLevelActivity()) {
				super.onBackPressed();
			}
			return true;
		}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		if ( v.equals(refreshButton) ) {
			 refresh(true);
		}
	}

	/** Inits loaders. Do initialization of loaders and listeners here */
	protected void initLoaders() { }

	/** Dispatches loaders. Do actual loading, etc */
	protected void dispatchLoaders() {}

	protected boolean isLoading() { return false; }

	/** Used for when the user goes to menu and hits refresh, or is on autoupdate */
	protected boolean refresh(boolean from_user) {
		// Returns false while loading so callers skip a second load; subclasses should proceed
		// only when this returns true.
		if ( isLoading() )
			return false;

		if ( refreshButtonActivity ) {
			DLog.v("Auto","Calling animateRefreshButton()");
			animateRefreshButton();
		}

		return true;
	}

	/** Starts refresh button animation. Should be called before an actual refresh occurs to keep user UI informed */
	private void animateRefreshButton() {
		// Guards against restarting the animation while it is already running.
		if ( refreshButton != null && !refreshAnimating ) {
			refreshButton.setImageResource(RESOURCE_ID_AUTOREFRESH_ICON);
			autorefreshAnimation = AnimationUtils.loadAnimation(this, RESOURCE_ID_AUTOREFRESH_ANIMATION);
			autorefreshAnimation.setAnimationListener(this);
			refreshButton.startAnimation(autorefreshAnimation);
		}
	}

	// BelraVel Animation listeners
	@Override
	public void onAnimationEnd(Animation animation) {
		// The animation loops by restarting itself while a load is in progress, then restores the
		// static icon.
		if ( animation.equals(this.autorefreshAnimation) ) {
			refreshAnimating = false;
			if ( isLoading() )
				animateRefreshButton();
			else if ( refreshButton != null )
				refreshButton.setImageResource(RESOURCE_ID_REFRESH_ICON);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if ( animation.equals(this.autorefreshAnimation) )
			refreshAnimating = true;
	}

	// Loading listeneres
	@Override
	public void onLoadBegin() {
		if ( refreshButtonActivity )
			animateRefreshButton();
		postShowSpinner();
	}

	@Override
	public void onLoadComplete() {
		postHideSpinner();
	}
	// Overridable BelraVel autorefresh functions
	/** Return true to always autoupdate, or false to never. */
	@Override
	public boolean shouldAutoupdate(){ return false; }

	/** Primary function for autoupdating. Loads should reload data silently */
	@Override
	public void autoupdate() {
		refresh(false);
	}

	// Loading spinner functions

	/** Animates the progress spinner indefinitely. */
	protected void showLoadingSpinner() {

		// In frame mode this only arms the spinner; showSpinner makes it visible and starts it.
		if (USE_FRAME_ANIMATION_SPINNER) {
			if (frame_spinnerFrame != null && frame_spinner != null) {
				frame_spinner.setReadyForAnimation(true);
			}
		}
		else {
			if ( spinnerFrame != null && spinner != null ) {
				this.spinnerFrame.setVisibility(View.VISIBLE);
				spinner.startAnimation();
			}
		}
	}

	public void showSpinner() {
		if (USE_FRAME_ANIMATION_SPINNER) {
			if (frame_spinnerFrame != null && frame_spinner != null) {
				frame_spinnerFrame.setVisibility(View.VISIBLE);
				frame_spinner.startFrameAnimation();
			}
		}
		else {
			showLoadingSpinner();
		}
	}

	/** Removes spinner from view. */
	public void hideSpinner() {
		if (USE_FRAME_ANIMATION_SPINNER) {
			if (frame_spinnerFrame != null && frame_spinner != null) {
				frame_spinnerFrame.setVisibility(View.GONE);
				frame_spinner.stopFrameAnimation();
			}
		}
		else {
			if ( spinnerFrame != null && spinner != null ) {
				this.spinnerFrame.setVisibility(View.GONE);
				spinner.stopAnimation();
			}
		}
	}

	/** Shows the spinner on the UI thread. */
	public void postShowSpinner() {
		// runOnUiThread runs at once when already on the UI thread, otherwise it posts, so these
		// are callable from loader threads.
		runOnUiThread(new Runnable() {
			public void run() {
				showSpinner();
			}
		});
	}

	/** Hides the spinner on the UI thread. Useful for when your load fails and you want to clear the spinner */
	public void postHideSpinner() {
		runOnUiThread(new Runnable() {
			public void run() {
				hideSpinner();
			}
		});
	}

	/** Shows the spinner on the UI thread. */
	public void postShowSubscriptionSpinner() {
		runOnUiThread(new Runnable() {
			public void run() {
				showSpinner();
			}
		});
	}

	/** Hides the spinner on the UI thread. Useful for when your load fails and you want to clear the spinner */
	public void postHideSubscriptionSpinner() {
		runOnUiThread(new Runnable() {
			public void run() {
				hideSpinner();
			}
		});
	}

	protected void showGeoFixingSpinner() {
		try {
			// The dialog is reused while it exists and recreated after it was dismissed.
			if (geoDialog == null) {
				String gpsMessage = "Checking Location...";
				geoDialog = ProgressDialog.show(this, "", gpsMessage, true);
			} else {
				geoDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
		if (geoDialog != null)
			geoDialog.setCancelable(true);
	}

	protected void hideGeoFixingSpinner() {
		if (geoDialog != null) {
			try {
				geoDialog.dismiss();
				// The reference is cleared only when dismiss succeeds.
				geoDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void postShowGeoFixingSpinner() {
		runOnUiThread(new Runnable() {
			public void run() {
				showGeoFixingSpinner();
			}
		});
	}

	protected void postHideGeoFixingSpinner() {
		runOnUiThread(new Runnable() {
			public void run() {
				hideGeoFixingSpinner();
			}
		});
	}

	@Override
	public boolean isLandscapeOrientation() {
		return this.rotation ==  Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean isPortraitOrientation() {
		// An undefined orientation counts as portrait.
		return this.rotation == Configuration.ORIENTATION_PORTRAIT || this.rotation ==  Configuration.ORIENTATION_UNDEFINED;
	}

	@Override
	public void onVenueStatusUpdate() {
		
	}

	@Override
	public void onMarketStatusUpdate() {
		DLog.v("Sponsor","Calling onMarketStatusUpdate()");
		if ( BaseConfig.IN_MARKET_SPONSOR )
			updateSponsorLogos();
	}


	@Override
	public void setAdSource(YinzMenuActivity.AdSource source)  {	}


	protected int getAdMeasuredHeight() {
		return adFrame==null?0:adFrame.getMeasuredHeight();
	}

	private void updateSponsorLogos() {
		DLog.v("Sponsor","Calling updateSPonsorLogos(), for market: "  + " in Market: " + BaseConfig.inMarket());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (menuList!=null) menuList.invalidateViews();
				if (actionSponsorView != null) {
					boolean shouldShowSPonsor = menu.isSponsorEnabled() && (!BaseConfig.IN_MARKET_SPONSOR || BaseConfig.inMarket());
					actionSponsorView.setVisibility(shouldShowSPonsor ? View.VISIBLE : View.GONE);
				}

			}
		});
	}
	
	
	@Override
	public int getAnalyticsMajorResource() {
		return 0;
	}

	@Override
	public int getAnalyticsMinorResource() {
		return 0;
	}

	@Override
	public boolean usesSimpleAnalytics() {
		return true;
	}
	
	@Override
	public String getAnalyticsMajorString() {
		int res_id = this.getAnalyticsMajorResource();
		// A resource id of 0 means no analytics name, giving null.
		return res_id == 0 ? null : getResources().getString(this.getAnalyticsMajorResource());
	}
	
	@Override
	public String getAnalyticsMinorString() {
		int res_id = this.getAnalyticsMinorResource();
		return res_id == 0 ? null : getResources().getString(res_id);
	}

	protected void setViewVisibility(final View v,final int visibility) {
		runOnUiThread( new Runnable() {	public void run() {
			if ( v != null ) v.setVisibility(visibility);
		}	});
	}


	/**
	 * Fires off a timer to do nothing but show the splash screen for SPLASH_DURATION milliseconds.
	 * If second splash is enabled, checks for a few things and then runs it. 
	 */
	protected void showSplash() {
		// Without a splash view nothing happens and onSplashGone is never called.
		if ( this.splashView != null ) {

			// set splah to front
			splashView.setVisibility(View.VISIBLE);

			//timer thread for splash
			Thread timer = new Thread(){
				public void run(){
					try {
						// An interrupt just ends the wait early; the splash still advances.
						sleep(SPLASH_DURATION);
					} catch (InterruptedException e) {
					}

					// The timer is a plain thread, so view changes are posted back to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!SECONDSPLASH_ENABLED){
								clearSplash();
								onSplashGone();
							}
							else {
								showSecondSplash();
							}
						}
					});
				}
			};
			timer.start();

			// The download runs alongside the first splash timer; the second splash appears only
			// if a file already exists when that timer fires, so a new image is usually shown on a
			// later launch.
			if (SECONDSPLASH_ENABLED) downloadSecondSplash();
		}
	}
	
	

	protected void showSecondSplash(){



		if (secondsplashFile != null) DLog.v("SECOND", "showSecondScplashvalue of secondSplashFile.exists() in showSecondSplash: "+ secondsplashFile.exists() + " for path " + secondsplashFile.getPath());
		DLog.v("SECOND", "Market Mode at time of ready to show in showSecondSplash: "+ BaseConfig.marketMode().name());

		// if view isn't set up or the file does not exist, just return and not show splash
		if ( this.secondsplashView == null || secondsplashFile == null || !secondsplashFile.exists() ) {
			DLog.v("SECOND", "null view or secondsplashFile DOES NOT EXIST, returning");
			endSplashing();
			return;
		}
		// If retrieving the bitmap fails, just end here too
		boolean retrieved = loadSplashFromFile(secondsplashFile);
		if (!retrieved){
			endSplashing();
			return;
		}
		
		animateSecondSplash();

		//timer thread for splash
		Thread timer = new Thread(){
			public void run(){
				try {
					DLog.v("SECOND", "Second splash showing");
					sleep(SECONDSPLASH_DURATION);
				} catch (InterruptedException e) {
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DLog.v("SECOND", "setting second visibility to gone after showing second");
						endSplashing();
						
					}
				});
			}
		};
		timer.start();
		
	}
	
	/**
	 * Both splash views are hidden and their bitmaps dropped before subclasses are told the splash
	 * is gone.
	 */
	private void endSplashing(){
		clearSplash();
		clearSecondSplash();
		onSplashGone();
	}

	protected void downloadSecondSplash(){
		// Orientation is read on the UI thread before the background thread starts; it drives both
		// item matching and the version key.
		deviceIsLandscape = isLandscapeOrientation();

		DLog.v("SECOND", "Calling dowloadSecondSplas(): found landscape orientation: " + deviceIsLandscape);
		// Download the file on a background thread
		new Thread(){
			public void run(){
				DLog.v("SECOND", "Network Requesting file...");
			
				final Connection connection = ConnectionFactory.getConnectionNoParameters(SECONDSPLASH_CONFIG);

				if (connection.dataValid){

					DLog.v("SECOND", "Network Response received");

					Node response_node = NodeFactory.nodeFromBytes(connection.data);
					ArrayList<Node> item_list = response_node.getChildrenWithName("Item");

					//naromal and market
					Node market_only = new Node();
					// Both start as empty Nodes rather than null, so the Url lookups below run
					// even when no item matched.
					Node market_agnostic = new Node();

					// iterate over all items to this request, and find which version to use
					for ( Node item : item_list ) {

						// Only items for the AndroidTablet platform are considered.
						if (!item.getAttributeWithName("Platform").equals("AndroidTablet")) continue;

						if ( item.getBooleanAttributeWithName("MarketOnly") ) {

							// When several items match the orientation, the last one in the
							// response wins.
							if ( isProperOrientation(deviceIsLandscape, item) ) market_only = item;

						} else {

							if ( isProperOrientation(deviceIsLandscape, item) ) market_agnostic = item;

						}

					}

					String market_url = market_only.getTextForChild("Url");
					String agnostic_url = market_agnostic.getTextForChild("Url");

					DLog.v("SECOND", "Market url found: " + market_url);
					DLog.v("SECOND", "Agnostic url found: " + agnostic_url);


					// check for agnostic being valid
					if (agnostic_url.length() == 0){
						return;
					}

					// set market splash name
					if (market_url.length() > 0){
						// The file name is the text after the last slash, so ".../img/splash.jpg"
						// gives "splash.jpg"; a URL without a slash gives an empty name.
						int slash_index = market_url.lastIndexOf("/");
						market_splash_name = slash_index != -1 ? market_url.substring(slash_index + 1) : "";
						DLog.v("SECOND", "Market splash file name: " + market_splash_name);
					}

					// set agnostic splash name
					int slash_index = agnostic_url.lastIndexOf("/");
					splash_name = slash_index != -1 ? agnostic_url.substring(slash_index + 1) : "";
					DLog.v("SECOND", "Agnostic splash file name: " + splash_name);


					// set string properties of the "winning" url
					final String version;
					boolean inMarket = BaseConfig.inMarket();
					// The market splash wins only when market sponsoring is on, the device is in
					// market, and a market URL exists; otherwise the agnostic item is used.
					if ( BaseConfig.IN_MARKET_SPONSOR && inMarket && market_url.length() > 0) {
						
						DLog.v("SECOND", "Using MARKET url for reason: " + "inMarket: " + inMarket + " in market enabled: " + BaseConfig.IN_MARKET_SPONSOR + " market url length > 0: " + market_url.length());

						SECONDSPLASH_URL = market_url;

						// Duration is scaled by 1000 to milliseconds for sleep(); a value of 4
						// gives a 4000 ms second splash.
						SECONDSPLASH_DURATION = 1000 * market_only.getIntAttributeWithName("Duration", 4);

						version = market_only.getAttributeWithName("Version"); 

						usingMarketSplash = true;

					} else {
						
						DLog.v("SECOND", "Using AGNOSTIC url for reason: " + "inMarket: " + inMarket + " in market enabled: " + BaseConfig.IN_MARKET_SPONSOR + " market url length > 0: " + market_url.length());

						SECONDSPLASH_URL = agnostic_url;

						SECONDSPLASH_DURATION = 1000 * market_agnostic.getIntAttributeWithName("Duration", 4);

						version = market_agnostic.getAttributeWithName("Version");

						usingMarketSplash = false;

					}

					// set the second splash file ifnt set already, otherwise file conflict will resut
					{
						// The file path is fixed by the first download in this activity and reused
						// afterwards, so a later change between market and agnostic URL still
						// writes to the first chosen name.
						if (secondsplashFile == null ) {
							DLog.v("SECOND", "Determining file path in downloadSecondSplash()");
							File dir = FileSystemUtils.getApplicationFileDirectory(YinzUniversalActivity.this, APP_IMAGES_DIRECTORY);
							String dir_path = dir.getPath();

							//parse name of file from the discovered url
							if (usingMarketSplash) {
								secondsplashFile = new File(dir_path, market_splash_name);
							} else {
								secondsplashFile = new File(dir_path, splash_name);
							}
							DLog.v("SECOND", "Set splash file path (in downlaod method) to: " + secondsplashFile.getPath());
						}
					}



					// Stored versions are keyed per orientation and per market choice, for example
					// "AndroidTablet|true|false" for a landscape device using the agnostic splash,
					// so each variant tracks its own downloaded version.
					final String prefs_version_key = "AndroidTablet|" + deviceIsLandscape + "|" + usingMarketSplash;
					DLog.v("SECOND", "Prefs Version Key generated: " + prefs_version_key);

					String old_version = getCurrentSplashVersion(prefs_version_key);
					
					// Any version that differs from the stored one for this key triggers a fresh
					// fetch of the image.
					boolean new_version = (!version.equals(old_version));

					DLog.v("SECOND", "Found new version: " + new_version + " old : " + old_version +  " new: " + version );

					final String s = version;

					//add to imagecache, or update if its a new version
					if ( new_version && SECONDSPLASH_URL != null) {

						if (ImageCache.containsImageForUrl(SECONDSPLASH_URL)){
							secondsplashImage = ImageCache.cachedImageForUrl(SECONDSPLASH_URL);
							writeSecondSplash(secondsplashImage);
						} else {
							DLog.v("SECOND", "ATTEMPTING TO RETRIEVE IMAGE FOR URL: " + SECONDSPLASH_URL);

							ImageCache.retreiveImage(mainHandler, SECONDSPLASH_URL, new ImageCache.ImageCacheListener() {

								public void onImageRetreived(String url,Bitmap image, Object token) {
									secondsplashImage = image;
									DLog.v("SECOND", "Writing downlaoded splash to file");

									boolean written = writeSecondSplash(secondsplashImage);

									if (written) {
										// The version is recorded only after the file was written,
										// so a failed write leaves the old version in place and
										// the image is fetched again on a later launch.
										setCurrentSplashVersion(prefs_version_key, s);
									}

								}
							}, null);
						}


					}

				} else {
					DLog.v("SECOND", "Data from config url was not valid");
				}
			}
		}.start();
	}

	/** Returns whether or not the node (Item in config response) matches the current orientation*/
	private boolean isProperOrientation(boolean deviceIsLandscape, Node item) {
		return (deviceIsLandscape && item.getAttributeWithName("Orientation").equals("Landscape")) || 
				(!deviceIsLandscape && item.getAttributeWithName("Orientation").equals("Portrait"));
	}

	/** Write the second splash from the cache, or downlaoded image, to the application file direcotory */
	protected boolean writeSecondSplash(Bitmap image) {
		try {

			ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

			// Writes only when the bitmap is non-null and compresses as JPEG at quality 100;
			// otherwise returns false and the file is left untouched.
			if (image != null && image.compress(Bitmap.CompressFormat.JPEG, 100, imageStream)) {
				File tmp = new File(secondsplashFile.getPath() + ".tmp");
				OutputStream os = new FileOutputStream(tmp);
				os.write(imageStream.toByteArray());
				os.close();
				return tmp.renameTo(secondsplashFile);
			}

		} catch (Exception e) {
			e.printStackTrace();
			DLog.v("SECOND", "FILE NOT FOUND");

		}
		return false;
	}

	/** Tries to load the bitmap frmo setsplashFile. Returns true on success, or false if retrieving fails */
	protected boolean loadSplashFromFile(File file){
		try {
			InputStream in  = new FileInputStream(file);

			if (file != null) {
				DLog.v("SECOND", "Retriveing splash from local file path: " + file.getPath());
			}
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				FileSystemUtils.closeQuietly(in);
			}
			if (bitmap == null) {
				DLog.v("SECOND", "Couldn't decode the bitmap");
				return false;
			}
			secondsplashView.setImageBitmap(bitmap);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DLog.v("SECOND", "Couldn't decode the bitmap");
			return false;

		}
	}
	protected void animateSecondSplash(){
		//Start fade out animation
		Animation animation2 = AnimationUtils.loadAnimation(this, RESOURCE_ID_ANIMATION_FADE_OUT);
		// Fill-after keeps the first splash at its faded end state once the animation finishes.
		animation2.setFillAfter(true); 

		// reset visibility, and set up correct animation
		secondsplashView.setVisibility(View.VISIBLE);

		DLog.v("SECOND", "Set secondsplashView to visible and starting animation");

		splashView.startAnimation(animation2);
	}
	
	


	protected void onSplashGone() {
		// end splash mode

	}
	
	/**
	 * Clearing the bitmap drops the view's reference to the splash image as well as hiding it.
	 */
	private void clearSplash(){
		if (splashView != null) {
			splashView.setVisibility(View.GONE);
			splashView.setImageBitmap(null);
		}
	}
	
	private void clearSecondSplash(){
		if (secondsplashView != null) {
			secondsplashView.setVisibility(View.GONE);
			secondsplashView.setImageBitmap(null);

		}
	}

	protected String getCurrentSplashVersion(String key) {
		SharedPreferences prefs = super.getSharedPreferences(SPLASH_PREFS_FILE, MODE_PRIVATE);
		String version = prefs.getString(key,"");
		DLog.v("SECOND", "Getting splash version for key: " + key + ", retrieved version: " + version);
		return version;	
	}

	protected void setCurrentSplashVersion(String key, String version) {
		DLog.v("SECOND", "Setting splash version: key: " + key + ", version: " + version);
		SharedPreferences prefs = super.getSharedPreferences(SPLASH_PREFS_FILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, version);
		editor.commit();
	}
	
	/**
	 * Falls back to the store prompt both when no intent resolves and when no activity handles it.
	 */
	private void launchApp(Intent i, Context context, NavigationMenuEntry entry) {
		if (i == null) promptDownload(entry);
		else try {
			super.startActivity(i);
		} catch (android.content.ActivityNotFoundException e) {
			promptDownload(entry);
		}
	}

	/** Prompt the user with an option to download the app with appName from the Google Play store */
	private void promptDownload(final NavigationMenuEntry entry) {

		String msg = "This device does not appear to have " + entry.app_launch_app_name
				+ " installed. Would you like to download it now?";

		// Popup for the user, includes native build in positive action button
		Popup.actionPopup(this, entry.app_launch_app_name,msg, new Runnable() {
			@Override
			public void run() {
				// Display the Google Play store app url
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse(GOOGLE_PLAY_APP_URL + entry.app_launch_package_name));
				YinzUniversalActivity.this.startActivity(i);
			}
		}, "Play Store", new Runnable() {
			@Override
			public void run() { }
		}, "Cancel");
	}

	/**
	 * Analytics keys stay null unless a subclass assigns them.
	 */
	protected String analyticsKeyPageLoad;
	protected String analyticsKeyPageView;
	protected String analyticsKeyRequest;
	
	@Override
	public String getAnalyticsKeyPageLoad() {
		return analyticsKeyPageLoad;
	}

	@Override
	public String getAnalyticsKeyPageView() {
		return analyticsKeyPageView;
	}

	@Override
	public String getAnalyticsKeyRequest() {
		return analyticsKeyRequest;
	}
	
}
