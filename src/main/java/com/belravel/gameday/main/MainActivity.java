/*
 * Hosts the app's tabbed home screen. populateViews builds five action-bar tabs and gives each
 * tab's fragment class and arguments to TabsAdapter, which keeps the ViewPager and the tabs in
 * step. Analytics page views follow tab selection: tab 0 is tracked through static fields on
 * EventsFragment, and the other tabs through the static analyticsKeys map keyed by tab index. Once
 * the splash is gone, the action bar is shown and, when enabled, the user is asked to opt into
 * push notifications. Registration callbacks then report the outcome and send the default tag
 * settings. refresh and autoupdate act on the fragment the pager currently shows.
 */
package com.belravel.gameday.main;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.gameday.events.DetailActivity;
import com.belravel.gameday.events.EventsFragment;
import com.belravel.gameday.events.InfoButton;
import com.belravel.gameday.gcm.BetterC2DMManager;
import com.belravel.gameday.gcm.NotificationTag;
import com.belravel.gameday.gcm.NotificationTags;
import com.belravel.gameday.gimbal.GimbalManager;
import com.belravel.gameday.media.MediaConfig;
import com.belravel.gameday.media.MediaFragment;
import com.belravel.gameday.settings.application.ApplicationSettingsActivity;
import com.belravel.gameday.util.FragmentConfig;
import com.belravel.gameday.util.LoadingSubMenuFragment;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.gameday.util.config.Config;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.gameday.web.WebFragment;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends YinzUniversalActivity implements BetterC2DMManager.RegistrationListener{
	
	private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    private boolean restoring;
    
    /**
     * Both views are found in populateViews, so setContentTitle must not be called before that.
     */
    private View titleGroup, titleView;
    
    /**
     * Static, so the map is shared by every instance of the activity. An entry maps a tab index to
     * the key returned by AnalyticsManager.startPageView, and its presence means a page view for
     * that tab is open.
     */
    @SuppressLint("UseSparseArrays")
	public static HashMap<Integer,String> analyticsKeys = new HashMap<Integer, String>();

    
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
    	BaseApplication.activityStarted();
        super.onCreate(savedInstanceState);
        
        // On a first launch the action bar is hidden while the splash shows, and onSplashGone
        // shows it again. On a restore, the tab index saved in onSaveInstanceState is reselected,
        // defaulting to 0.
        if (savedInstanceState == null)
        {
        	if (actionBar != null)
        		actionBar.hide();
        	showSplash();
        }
        else
        {
        	getActionBar().setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
        }
        
        // Beacons start only when the Gimbal feature flag is on and the beacons preference is
        // true; a preference that was never written counts as true.
        if(GimbalManager.GIMBAL_ENABLED && getSharedPreferences(ApplicationSettingsActivity.APP_SETTINGS_PREF_FILENAME, 0).getBoolean(ApplicationSettingsActivity.PREFERENCE_BEACONS_ENABLED, true))
        {
        	GimbalManager.init(this);
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result for request code 42, whatever its result code, re-runs Gimbal initialization
    	// before the superclass handles the result.
    	if (requestCode == 42)
    		GimbalManager.init(this);
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Passing null hides the whole title group. Otherwise the text is formatted into the
     * title_header_view_text view and the group is made visible.
     */
    public void setContentTitle(String text)
    {
    	if (text == null)
    	{
    		titleGroup.setVisibility(View.GONE);
    		return;
    	}
    	format.formatTextView(titleView, R.id.title_header_view_text, text);
    	titleGroup.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void populateViews()
    {
        setContentView(R.layout.main_activity);
        
        if (Config.APP_ID.equals("NFL_SB49"))
        {
        }
        
        titleGroup = superFindViewById(R.id.title_group);
        titleView = superFindViewById(R.id.title_view);
        
    	mViewPager = (ViewPager) findViewById(R.id.pager);
    	final ActionBar bar = getActionBar();
    	// Tabs navigation mode is set before any tab is added, so the action bar displays the tabs
    	// built below.
    	bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    	bar.setDisplayShowCustomEnabled(true);
    	bar.setDisplayShowHomeEnabled(false);
    	bar.setDisplayShowTitleEnabled(false);
    	
    	LayoutInflater inflate = getLayoutInflater();
    	final View actionbar_center = inflate.inflate(R.layout.titlebar_center_image, null);
    	setActionBarCenterView(actionbar_center);
    	
    	// The adapter attaches itself to the pager. The tabs are then added in order, and that
    	// order fixes the indices 0 to 4 that getAnalyticsMajorStringForPosition and the tab 0
    	// checks in TabsAdapter rely on.
    	mTabsAdapter = new TabsAdapter(this, mViewPager);
    	
    	//events fragment
    	{
	    	Bundle args = new Bundle();
	    	ActionBar.Tab tab = bar.newTab();
	        View tabView = getLayoutInflater().inflate(R.layout.ab_tab, null);
	        ((ImageView)tabView.findViewById(R.id.tab_icon)).setImageResource(R.drawable.icon_compass);
	        ((TextView)tabView.findViewById(R.id.tab_text)).setText("DISCOVER");
	        tab.setCustomView(tabView);
	    	// Index 0: the events tab, whose analytics are handled through EventsFragment's static
	    	// fields rather than analyticsKeys.
	    	mTabsAdapter.addTab(tab, EventsFragment.class, args);
    	}
    	
    	//mapview
    	{
	    	WebConfigOptions webConfig = new WebConfigOptions();
	    	webConfig.url = "http://eventapp.example/";
	    	webConfig.enable_geo = true;
	    	// Index 1: a web page with geolocation enabled; the options travel serialized in the
	    	// fragment's arguments.
	    	webConfig.callback_url = "yc://feature/VENUE";
	    	
	    	Bundle args = new Bundle();
	    	args.putSerializable("Web Fragment Config Options", webConfig);
	
	    	ActionBar.Tab tab = bar.newTab();
	        View tabView = getLayoutInflater().inflate(R.layout.ab_tab, null);
	        ((ImageView)tabView.findViewById(R.id.tab_icon)).setImageResource(R.drawable.icon_map);
	        ((TextView)tabView.findViewById(R.id.tab_text)).setText("MAP");
	        tab.setCustomView(tabView);
	    	mTabsAdapter.addTab(tab, WebFragment.class, args);
    	}
    	
    	//stadium fragment
    	{
    		Bundle args = new Bundle();
    		FragmentConfig config = new FragmentConfig();
    		config.title = "Arena";
    		config.large_items = true;
    		config.web_config_url = getResources().getString(R.string.stadium_submenu_url);
    		config.resource_major = "SUBMENU_STADIUM";
    		config.resource_minor = "";
    		
    		// Index 2. The same key is used by the more tab, but each tab has its own bundle, so
    		// the two configs stay separate.
    		args.putSerializable("contest fragment config data", config);
    	
    		ActionBar.Tab tab = bar.newTab();
    		View tabView = getLayoutInflater().inflate(R.layout.ab_tab, null);
	        ((ImageView)tabView.findViewById(R.id.tab_icon)).setImageResource(R.drawable.icon_arena);
	        ((TextView)tabView.findViewById(R.id.tab_text)).setText("ARENA");
	        tab.setCustomView(tabView);
	        
	        mTabsAdapter.addTab(tab, LoadingSubMenuFragment.class, args);
    	}
    	
    	//media fragment
    	Bundle mediaArgs = new Bundle();
    	{
    		// Index 3. This media config switches off the category, round and year options.
    		MediaConfig config = new MediaConfig();
    		config.path = getResources().getString(R.string.LOADING_PATH_MEDIA_GAMETIME);
    		config.enableCategory = false;
    		config.enableRound = false;
    		config.enableYear = false;
    		mediaArgs.putSerializable("Media Activity config data", config);
    	
    		ActionBar.Tab tab = bar.newTab();
    		View tabView = getLayoutInflater().inflate(R.layout.ab_tab, null);
	        ((ImageView)tabView.findViewById(R.id.tab_icon)).setColorFilter(null);
	        ((ImageView)tabView.findViewById(R.id.tab_icon)).setImageResource(R.drawable.icon_gametime);
	        ((TextView)tabView.findViewById(R.id.tab_text)).setText("GAME TIME");
	        tab.setCustomView(tabView);
	        
	        mTabsAdapter.addTab(tab, MediaFragment.class, mediaArgs);
    	}
    	
    	//more fragment
    	{
    		Bundle args = new Bundle();
	    	FragmentConfig config = new FragmentConfig();
    		// Index 4: the submenu content is loaded from the URL in the more_submenu_url
    		// resource.
    		config.web_config_url = getResources().getString(R.string.more_submenu_url);
    		config.title = "More";
    		config.resource_major = "SUBMENU_MORE";
    		config.resource_minor = "";
    		config.large_items = true;
	    	
	    	// This bundle belongs to the more tab alone and carries this config under this key.
	    	args.putSerializable("contest fragment config data", config);
	    	
	    	ActionBar.Tab tab = bar.newTab();
    		View tabView = getLayoutInflater().inflate(R.layout.ab_tab, null);
    		((ImageView)tabView.findViewById(R.id.tab_icon)).setImageResource(R.drawable.sb49_icon_more);
	        ((TextView)tabView.findViewById(R.id.tab_text)).setText("MORE");
	        tab.setCustomView(tabView);
	        
	        mTabsAdapter.addTab(tab, LoadingSubMenuFragment.class, args);
    	}
    }
    
    @Override
    public void onSplashGone()
    {
    	DLog.v("ActionBar", "Calling on splash gone");
    	
    	// actionBar may be null. When it is present it was hidden in onCreate for the splash, and
    	// it is shown again here.
    	if (actionBar != null)
    	{
        	DLog.v("ActionBar", "Action Bar not null in on splash gone, calling show()");
    		DLog.v("SECOND", "Action Bar not null in on splash gone, calling show()");
    		actionBar.show();
    	}
    	super.onSplashGone();
    	// The notification prompt is offered only after the splash has gone and only when Config
    	// enables notifications.
    	if (Config.NOTIFICATIONS_ENABLED)
    		initNotifications();
    }

	@Override
	public boolean shouldAutoupdate() {
		DLog.v("CALLING should autoupdate");
		// Auto-updates run only once populateViews has created the adapter; before that, refresh
		// would have no fragment to act on.
		return (mTabsAdapter != null);
	}

	@Override
	public void autoupdate() {
		// Passing false asks for a full refresh rather than errors only.
		refresh(false);
	}

	private void initNotifications()
	{
		final SharedPreferences prefs = getSharedPreferences("C2DM Preferences File Name", 0);
		// A single editor is shared by both button actions below; each commits its own change.
		final SharedPreferences.Editor edit = prefs.edit();
		

		// The prompt appears only while the static HAS_ACKED flag is false. Both Enable and Cancel
		// set the flag and persist it as "Pref Has Acked", so either answer stops this code from
		// asking again.
		if (!BetterC2DMManager.HAS_ACKED)
		{
			Popup.actionPopup(this, "Notifications", ""+getResources().getString(R.string.push_app_name)+" would like to send you push notifications.  Would you like to enable now?", 
					new Runnable() {
						@Override
						public void run() {
							BetterC2DMManager.HAS_ACKED = true;
							edit.putBoolean("Pref Has Acked", true);
							edit.commit();

							// The spinner shown here is hidden by onRegistrationSuccess or
							// onRegistrationError once the opt-in completes.
							MainActivity.this.postShowSpinner();
							BetterC2DMManager.optIn(true, MainActivity.this);
							
						}
					}, "Enable", 
					new Runnable() {
						@Override
						public void run() {
							BetterC2DMManager.HAS_ACKED = true;
							edit.putBoolean("Pref Has Acked", true);
							edit.commit();
						}
					}, "Cancel");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the selected tab under "tab"; onCreate reads it back when the activity is
		// recreated.
		outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
	}
	
	public void startWebFragmentTransaction(WebConfigOptions config)
	{
		
		// Web content opens in a separate WebActivity, with the config passed under
		// WebActivity.EXTRA_CONFIG_OPTIONS; no fragment transaction happens here.
		final Intent i = new Intent(this, WebActivity.class);
		i.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, config);
		this.startActivity(i);
	}
	
	public void startDetailActivity(InfoButton b)
	{
		final Intent i = new Intent(this, DetailActivity.class);
		// These string keys must match the ones DetailActivity reads for the id, the title and the
		// event flag.
		i.putExtra("Detail Activity Extra Id", b.id);
		i.putExtra("Detail Activity Extra Title", b.title);
		i.putExtra("Detail Activity Extra Is Event", b.isEvent);
		this.startActivity(i);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		//log analytics page view
		startAnalyticsPageViewForTab(mViewPager.getCurrentItem());
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		//log analytics page end
		endAnalyticsPageViewForTab(mViewPager.getCurrentItem());		
	}
	
	
	//log analytics page view for a tab
	public synchronized void startAnalyticsPageViewForTab(int tabIdx)
	{
		// A page view is started only when no key is stored for this index. The key it returns is
		// stored so that endAnalyticsPageViewForTab can close it later; indices without a major
		// string, such as 0, start with an empty major.
		String key = analyticsKeys.get(tabIdx);
		if (key == null)
		{
			//log analytics page view
			key = AnalyticsManager.startPageView(getAnalyticsMajorStringForPosition(tabIdx), "", "", "");
			analyticsKeys.put(tabIdx, key); 
		}
	}
	
	//log analytics page end for a tab
	public synchronized void endAnalyticsPageViewForTab(int tabIdx)
	{
		// Nothing happens unless a key is stored. endPageView is called only for tabs with a
		// non-empty major string, so tab 0 is never ended here. Its key is still removed, which
		// lets the next start open a fresh view.
		String key = analyticsKeys.get(tabIdx);
		if (key != null)
		{
			//log analytics page end
			if (!getAnalyticsMajorStringForPosition(tabIdx).equals(""))
			{
				AnalyticsManager.endPageView(key);
			}
			
			analyticsKeys.remove(tabIdx);
		}
	}
	
	private String getAnalyticsMajorStringForPosition(int tabIdx)
	{
		// Maps a tab index to its analytics major string. Index 3, for example, gives the
		// analytics_res_major_media_list string, while index 0 and any index above 4 give the
		// empty string.
		Resources res = getResources();
		String major = "";
		DLog.v("getAnalyticsMajorStringForPosition: "+ tabIdx);
		
		switch (tabIdx) 
		{
		case 0: //EVENTS is handled separately
			major = "";
			break;
		case 1:
			major = res.getString(R.string.analytics_res_major_map);
			break;
		case 2:
			major = res.getString(R.string.analytics_res_major_arena);
			break;
		case 3:
			major = res.getString(R.string.analytics_res_major_media_list);
			break;
		case 4:
			major = res.getString(R.string.analytics_res_major_more);
			break;
		default:
			break; //do nothing
		}
		
		return major;
	}
    
    /**
     * Links the action-bar tabs with the pager pages. Each tab's TabInfo is stored both in mTabs
     * and as the tab's tag. Selecting a tab moves the pager to the matching page, and swiping the
     * pager selects the matching tab.
     */
    public static class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener 
    {
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final MainActivity mActivity;
        private final ActionBar mActionBar;
        private final ViewPager mViewPager;
        private Fragment mCurrentFragment;

        /**
         * Holds the fragment class and arguments from which getItem builds the page for one tab.
         */
        static final class TabInfo 
        {
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(Class<?> clss, Bundle args) 
            {
                this.clss = clss;
                this.args = args;
            }
        }

        public TabsAdapter(MainActivity mainActivity, ViewPager pager) 
        {
            super(mainActivity.getFragmentManager());
            mActivity = mainActivity;
            mActionBar = mainActivity.getActionBar();
            mViewPager = pager;
            // The adapter registers itself as the pager's adapter and page listener, so it must be
            // built after the pager exists.
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        public void addTab(ActionBar.Tab tab, Class<?> clss, Bundle args)
        {
            // The TabInfo goes into mTabs and the listener is set before the action bar adds the
            // tab. The first tab added becomes the selected one, which fires onTabSelected, and
            // that method looks the tag up in mTabs.
            TabInfo info = new TabInfo(clss, args);
            tab.setTag(info);
            tab.setTabListener(this);
            mTabs.add(info);
            mActionBar.addTab(tab);
            // Tells the pager that getCount has grown by one.
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) 
        {
            TabInfo info = mTabs.get(position);
            // Builds a new fragment from the class name and arguments. FragmentPagerAdapter asks
            // for one only when no fragment exists yet for that position.
            return Fragment.instantiate(mActivity, info.clss.getName(), info.args);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
        {

        }

        @Override
        public void onPageSelected(int position) 
        {
            mActionBar.getSelectedNavigationIndex();
            // Keeps the selected tab in step with swipes. The resulting onTabSelected sets the
            // pager to the same page, so nothing changes.
            mActionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) 
        {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
        {
        }
        
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
        {
            int position = tab.getPosition();
            // Tab 0 records its page view in EventsFragment's static flag and key, not in
            // analyticsKeys.
            if (position == 0)
            {
                EventsFragment.reportAnalytics = true;
                EventsFragment.analyticsKey = AnalyticsManager.startPageView("EVENTS", "", "", "");
                DLog.v("AnalyticsManager startPageView for EVENTS " + EventsFragment.analyticsKey); 
            }
            
            Object obj = tab.getTag();
            // The tag is matched by identity against mTabs. Each addTab call creates its own
            // TabInfo, so at most one page matches.
            for (int i = 0; i < mTabs.size(); i++) {
                if (mTabs.get(i) == obj) {
                    mViewPager.setCurrentItem(i);
                }
            }

            if (mActivity != null)
            {
            	// Every tab, tab 0 included, also goes through the activity's per-index tracking,
            	// which skips indices that already hold a key.
            	mActivity.startAnalyticsPageViewForTab(position);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
        {
            int tabIndex = tab.getPosition();
            DLog.v("AnalyticsManager unselected tab " + tabIndex);
            // Leaving tab 0 clears EventsFragment's flag and ends the page view whose key is
            // stored there. Other tabs are ended through the activity's analyticsKeys.
            if (tabIndex == 0) //place analytics request for home
            {
                EventsFragment.reportAnalytics = false;
                if (EventsFragment.analyticsKey != null)
                {
                }
                AnalyticsManager.endPageView(EventsFragment.analyticsKey);
                DLog.v("AnalyticsManager endPageView for SOMETHING " + EventsFragment.analyticsKey); 
            }
            else if (mActivity != null)
            {
            	mActivity.endAnalyticsPageViewForTab(tabIndex);
            }
        }
        
        public Fragment getCurrentFragment()
        {
        	return mCurrentFragment;
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) 
        {
        	// maintain a reference to the current fragment in the pager
        	if (mCurrentFragment == null || mCurrentFragment != object)
        	{
        		mCurrentFragment = (Fragment) object;
        	}
        	
        	super.setPrimaryItem(container, position, object);
        }
    }
    
    @Override
    public boolean refresh(boolean onlyErrors)
    {
    	// The result stays false when there is no adapter yet or when the current fragment is of
    	// neither type. Otherwise it is the superclass's result.
    	boolean result = false;
    	
    	if (mTabsAdapter != null)      
    	{
    		Fragment fragment = mTabsAdapter.getCurrentFragment();		
			// A submenu fragment receives the onlyErrors flag; a plain LoadingFragment is
			// refreshed fully whatever the flag says.
			if (fragment instanceof LoadingSubMenuFragment) 
			{
    			((LoadingSubMenuFragment)fragment).refresh(onlyErrors);
				result = super.refresh(onlyErrors);
			}
			else if (fragment instanceof LoadingFragment) 
			{
				if (fragment != null)
					((LoadingFragment)fragment).refresh();
				result = super.refresh(onlyErrors);
			}
    	}
    	
    	return result;
    }
    
    @Override
    public void onBackPressed()
    {
    	// Pops the support fragment manager's back stack only while it holds more than one entry.
    	// With 0 or 1 entries, back falls through to the default behaviour.
    	if (getSupportFragmentManager().getBackStackEntryCount() > 1)
    	{
    		getSupportFragmentManager().popBackStack();
    	}
    	else
    	{
    		super.onBackPressed();
    	}
    }

	@Override
	public void onRegistrationSuccess(BetterC2DMManager.C2DMCode code) {
		// Hides the spinner that the Enable action showed before opting in.
		postHideSpinner();
		switch(code)
		{
			case REGISTRATION_SUCCESS:
				Popup.popup(this, "Registration Successful", "You are now registered to receive push notifications!");

				// The default tags are sent from the UI thread once registration succeeds.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setDefaultTags();
					}
				});

				break;
			case UNREGISTRATION_SUCCESS:
				Popup.popup(this, "Unregistered Device", "You are no longer registered to receive push notifications.");
			default:
		
		
		}
	}
	
	private void setDefaultTags()
	{
		
		// Builds parallel arrays from the tag data: tags[i] holds the tag id and values[i] its
		// default. For example, two tags with defaults true and false give {id0, id1} and {true,
		// false}. They are then sent without showing a spinner.
		final NotificationTags tag_data = BetterC2DMManager.getTagData();
		
		final String[] tags = new String[tag_data.size()];
		final boolean[] values = new boolean[tag_data.size()];
		
		for (int i = 0; i < tag_data.size(); i++)
		{
			final NotificationTag tag = tag_data.get(i);
			tags[i] = tag.tag_id;
			values[i] = tag.enabled_by_default;
		}

		changeSettingStatus(tags, values, false);	
	}
	
	private void changeSettingStatus(String[] which, boolean[] enable, boolean show_spinner)
	{
		// When a spinner is shown here, onSettingsUpdateSuccess or onSettingsUpdateError hides it
		// once BetterC2DMManager reports back.
		if (show_spinner)
			postShowSpinner();
		
		BetterC2DMManager.updateSetting(which, enable, this);
	}

	@Override
	public void onRegistrationError(BetterC2DMManager.C2DMCode code) {
		postHideSpinner();
		// Codes not listed here show no popup; the spinner has already been hidden either way.
		switch (code)
		{
			case REGISTRATION_ERROR_GENERAL : 
				Popup.popup(this, "Registration Error", "There was a problem registering your device.  Please check your network connection and try again.");
				break;
			case UNREGISTRATION_ERROR_GENERAL : 
				Popup.popup(this, "Unregistration Error", "There was a problem unregistering your device.  Please check your network connection and try again.");
				break;
			case REGISTRATION_ERROR_DEVICE_ID :
				Popup.popup(this, "Registration Error", "Your device is not currently supported for push notifications.  So that we can attempt to support your device in the future, please contact support@appmaker.example and specify your device model and OS version.");
				break;
		}
	}


	@Override
	public void onSettingsUpdateSuccess() {
		postHideSpinner();
	}

	@Override
	public void onSettingsUpdateError() {
		postHideSpinner();
		// Failure hides the spinner and asks the user to check the network and retry.
		Popup.popup(this, "Problem Updating Settings", "There was a problem updating your push settings.  Please check your network connection and try again.");
	}
	
}
