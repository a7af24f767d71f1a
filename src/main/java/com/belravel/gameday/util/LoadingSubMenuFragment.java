/*
 * Builds a menu screen from an XML config fetched over the network and opens a new screen when an
 * item is tapped. The fragment reads its FragmentConfig from saved state or arguments, then starts
 * a background fetch of the config URL. The fetch parses Section and Item nodes into one flat list
 * of SubMenuRow header and item rows, then posts populate() to the UI thread, which inflates one
 * view per row. Tapping an item row asks its SubMenuEntry's type for an Intent and starts it. The
 * rows field is shared by the loader thread and the UI thread; it is replaced whole, never edited
 * in place, and onResume redraws from whatever it currently holds.
 */
package com.belravel.gameday.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravel.common.android.fragment.YinzFragment;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.gameday.contests.ContestActivity;
import com.belravel.gameday.gimbal.MessageCenterActivity;
import com.belravel.gameday.media.MediaConfig;
import com.belravel.gameday.settings.application.ApplicationSettingsActivity;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for every item view it builds, so each tap arrives in onClick with
 * the row stored in the view's tag.
 */
public class LoadingSubMenuFragment extends YinzFragment implements View.OnClickListener
{
    /**
     * Section and Item are child element names, while Heading is read as an attribute of a Section
     * element.
     */
    private static final String NODE_SECTION = "Section";
    private static final String NODE_HEADING = "Heading";
    private static final String NODE_ITEM = "Item";
    
    /**
     * Assigned in onActivityCreated and null before then, which is why every spinner call below is
     * guarded.
     */
    private YinzUniversalActivity activity;
    
    public static final String SAVE_INSTANCE_CONTESTS_DATA = "Contest activity contest data";
    /**
     * The same key is used for the arguments bundle and the saved-state bundle, so onCreate can
     * read the config from either one.
     */
    public static final String ARG_CONFIG = "contest fragment config data";

    private FragmentConfig config;
    private Node configNode;
    protected String config_filename;

    protected String analyticsMajorRes;
    protected String analyticsMinorRes;
    
    /**
     * Copied from the config and used by populate to choose between the large and the standard
     * item layout.
     */
    private boolean large_items;
    
    /**
     * Intent extra keys that SubMenuEntryType.getIntent fills when it opens another submenu
     * screen.
     */
    public static final String EXTRA_TITLE =   "submenu activity extra title";
    public static final String EXTRA_CONFIG =  "submenu activity extra config file";
    public static final String EXTRA_ANALYTICS_MAJOR_RES =  "submenu activity extra analytics major res";
    public static final String EXTRA_ANALYTICS_MINOR_RES =  "submenu activity extra analytics minor res";
    public static final String EXTRA_LARGE_ITEMS = "submenu activity extra large items";
    
    /**
     * Receives one child view per row; it starts invisible and is shown only once populate has
     * added at least one child.
     */
    private LinearLayout listFrame;
    private View rootView;
    private ImageCache.ImageCacheListener listener;
    
    protected String page_title;
    /**
     * Built on a worker thread in loadConfigSync and swapped in as a whole list; it stays null
     * until the first valid load, and populate does nothing while it is null.
     */
    protected ArrayList<SubMenuRow> rows; 
    
    /**
     * Creates a new LoadingSubMenuFragment.
     * 
     * @param config Configuration object for this fragment
     * @return Newly created LoadingSubMenuFragment
     */
    public static LoadingSubMenuFragment newInstance(MediaConfig config)
    {
        LoadingSubMenuFragment fragment = new LoadingSubMenuFragment();

        Bundle args = new Bundle();
        // Stored under ARG_CONFIG, which onCreate reads back when there is no saved state.
        args.putSerializable(ARG_CONFIG, config);
        fragment.setArguments(args);

        return fragment;
    }
 
    /**
     * Initializes the fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {   
    	// If we have data from a previous instance of this screen (eg orientation change), restore it
        if (savedInstanceState != null) 
        {
            // Saved state takes precedence over the arguments, so a config saved by
            // onSaveInstanceState survives recreation.
            config = (FragmentConfig) savedInstanceState.getSerializable(ARG_CONFIG);
        }
        // Otherwise, create the object from passed in arguments
        else {
            config = (FragmentConfig) getArguments().getSerializable(ARG_CONFIG);
        }
     	
        // These fields are copied before the load starts because loadConfig and populate read them
        // rather than the config object.
        page_title = config.title;
        analyticsMajorRes = config.resource_major;
        analyticsMinorRes = config.resource_minor;
        config_filename = config.web_config_url;
        large_items = config.large_items;
        
    	super.onCreate(savedInstanceState);
    	
    	DLog.v("Config filename: "+config_filename);
        // On a first creation the activity field is not yet assigned, since onActivityCreated runs
        // later in the lifecycle, so this call posts no spinner even though popup is true.
        loadConfig(config_filename, true);
    }
    
    @Override
    protected boolean useFragmentIdsForAds() {
    	return true;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
    	// Only writes the bundle entry when a config exists; onCreate later reads this key back
    	// when restoring.
    	if (config != null)
    	{
    		outState.putSerializable(ARG_CONFIG, config);
    	}
		super.onSaveInstanceState(outState);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	activity = (YinzUniversalActivity)getActivity();
    	
    	if (config!=null)
    	{
	    	// An empty title hides the title view in the layout instead of setting the action bar
	    	// title.
	    	if (this.config.title.length()>0)
	    	{
	    		setTitleHeaderView();
	    	}
	    	else {
	    		rootView.findViewById(R.id.title_view).setVisibility(View.GONE);
	    	}
    	}
    }

    private void setTitleHeaderView()
    {
		// Writes to the hosting activity's action bar, not to a view inside this fragment.
		getActivity().getActionBar().setTitle(config.title);
    }
    
    protected int getLayoutId()
    {
    	return R.layout.submenu_fragment;
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// The base class inflates the root view, so that layout must contain table_list_frame for
		// the lookup below to find it.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		listFrame = (LinearLayout)rootView.findViewById(R.id.table_list_frame);
		listFrame.setVisibility(View.INVISIBLE);
		
		return rootView;
    }

    protected void loadConfig (final String url, boolean popup)
    {
    	// With a null or empty URL nothing is fetched and rows keep their current value.
    	if (url==null || url.length()==0)
    		return;
    	
    	if (activity!=null && popup)
    	{
    		activity.postShowSpinner();
    	}
    	
    	
    	// The network call runs on a new thread on each call, with no cancellation, so overlapping
    	// refreshes each replace rows when they finish and the last to finish wins.
    	new Thread ()
    	{
    		@Override
    		public void run ()
    		{
    			loadConfigSync(url);
    		}
    	}.start();
    }
    
    public void refresh (boolean popup)
    {
    	// Reloads the same config URL that onCreate used.
    	loadConfig(config_filename, popup);
    }
    
    private void loadConfigSync(String url)
    {
    	// Blocking GET request, which is why this method runs only on the worker thread started by
    	// loadConfig.
    	Connection connection  = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true);
    	
    	//Set up the data structure if payload was valid.
    	if(connection.dataValid) {
    		
    		DLog.v("Data is valid");
            Node node = NodeFactory.nodeFromBytes (connection.data);
            
            // Boolean.valueOf returns true only for the text "true" ignoring case; a missing or
            // null value yields false, so headers are off by default.
            boolean use_headers = Boolean.valueOf(node.getTextForChild("UseHeaders"));
            
            ArrayList<LoadingSubMenuFragment.SubMenuRow> newRows = new ArrayList<LoadingSubMenuFragment.SubMenuRow>();
            
            // Example: UseHeaders true with two Sections holding two items and one item gives five
            // rows in order: header, item, item, header, item.
            List<Node> secNodes = node.getChildrenWithName(NODE_SECTION);
            
            for (Node secNode : secNodes)
            {
            	if (use_headers)
            	{
            		newRows.add(new LoadingSubMenuFragment.SubMenuRow(secNode.getAttributeWithName(NODE_HEADING)));
            	}
            	
            	List<Node> itemNodes = secNode.getChildrenWithName(NODE_ITEM);
            	
            	for (Node itemNode : itemNodes)
            	{
            		// The SubMenuEntry constructor throws IllegalArgumentException when the Type
            		// attribute matches no enum constant; only that item is dropped and the rest
            		// of the section still loads.
            		try {
            			LoadingSubMenuFragment.SubMenuEntry entry = new LoadingSubMenuFragment.SubMenuEntry(itemNode);
            			newRows.add(new LoadingSubMenuFragment.SubMenuRow(entry));
            		} catch (IllegalArgumentException e) {
            			DLog.v("Skipping item with unknown type: "+e.getMessage());
            		}
            	}
            }
            // The list is assigned only after it is fully built, so the UI thread never iterates a
            // half-filled list.
            rows = newRows;
            
			// populate touches views, so it must run on the UI thread rather than on this worker
			// thread.
			postOnUiThread (new Runnable() {
				public void run() 
				{
					populate();
				}
			});
    	}
    	else{
    		// On invalid data the previous rows stay in place and nothing is redrawn.
    		DLog.v("Data NOT valid: response code: "+connection.code);
    		
    	}
    	
    	// Runs on both the valid and the invalid path, so a spinner shown by loadConfig is always
    	// asked to hide.
    	if (activity!=null)
    	{
    		activity.postHideSpinner();
    	}
    }
    
    @Override
    public void onResume ()
    {
    	super.onResume();
    	// Redraws from the current rows whenever the screen returns, which covers a load that
    	// finished while the fragment was not in the resumed state.
    	populate();
    }
    
    private void populate()
    {
    	// The spinner is hidden even when there is nothing to draw yet.
    	if (this.activity!=null)
    	{
    		this.activity.postHideSpinner();
    	}
    	
    	// Returns early before the first valid load and before onCreateView has looked up the list
    	// frame.
    	if (rows==null || listFrame==null)
    	{
    		return;
    	}
    	
    	// Clearing first matters because populate runs both from onResume and after each load;
    	// without it, rows would be added twice.
    	this.listFrame.removeAllViews();
    	
        for (SubMenuRow row : rows)
        {
        	// Header rows use a single layout whatever the value of large_items.
        	if (row.row_type==SubMenuRow.RowType.HEADER)
        	{
        		View header = inflate.inflate(R.layout.table_header_row, null);
        		listFrame.addView(getHeaderView(header, row));
        	}
        	else {
        		if (large_items)
        		{
        			View item = inflate.inflate(R.layout.table_item_row_large, null);
        			listFrame.addView(getLargeItemView(item, row));
        		}
        		else {
                    View item = inflate.inflate(R.layout.table_item_row, null);
                    listFrame.addView(getItemView(item, row));
        		}
        	}
        }
        
        // With no rows the list frame stays invisible, while the root view is still made visible.
        if (listFrame.getChildCount()>0)
        {
        	listFrame.setVisibility(View.VISIBLE);
        } 
        
        rootView.setVisibility(View.VISIBLE);   
    }
    
    
    
    
    /**
     * Fills the title, description and optional icon of a standard row. A cached icon is set at
     * once; otherwise ThumbnailCache fetches it and an ImageCacheSetter bound to this ImageView
     * receives the result.
     */
    private View getItemView(View view, SubMenuRow row)
    {
    	format.formatTextView(view, R.id.table_item_title, row.entry.title);
    	format.formatTextView(view, R.id.table_item_description, row.entry.description, true);
    	
    	ImageView iv = (ImageView)view.findViewById(R.id.table_item_icon);
    	
    	// An empty icon_uri hides the icon view instead of leaving an empty slot.
    	if (row.entry.icon_uri.length()>0)
    	{
    		if (ThumbnailCache.containsImageForUrl(row.entry.icon_uri))
    		{
    			format.formatImageView(iv, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri), true);
    		}
    		else {
    			ImageCache.ImageCacheListener listener = null;
    			ThumbnailCache.retreiveImage(null, row.entry.icon_uri, new ImageCacheSetter(iv), row.entry);
    		}
    	}
    	else {
    		iv.setVisibility(View.GONE);
    	}

    	// The tag is read back in onClick to find the tapped entry.
    	view.setTag(row);
    	view.setOnClickListener(this);
    	
    	return view;
    }

    
    
    
    private View getLargeItemView(View view, SubMenuRow row)
    {
    	format.formatTextView(view, R.id.table_item_title, row.entry.title);

    	// An empty description or detail hides its text view instead of showing a blank line.
    	if (row.entry.description.equals(""))
    	{
    		view.findViewById(R.id.table_item_address).setVisibility(View.GONE);
    	}
    	else {
    		format.formatTextView(view, R.id.table_item_address, row.entry.description);
    	}
    	
    	if (row.entry.detail.equals(""))
    	{
    		view.findViewById(R.id.table_item_detail).setVisibility(View.GONE);
    	}
    	else {
    		format.formatTextView(view, R.id.table_item_detail, row.entry.detail);
    	}
    	
    	// The large layout has two images: image_url fills table_item_image and icon_uri fills
    	// table_item_icon, and each uses the same cached-or-fetch steps as the standard row.
    	ImageView iv = (ImageView)view.findViewById(R.id.table_item_image);
    	
    	if (row.entry.image_url.length()>0)
    	{
    		if (ThumbnailCache.containsImageForUrl(row.entry.image_url))
    		{
    			format.formatImageView(iv, ThumbnailCache.cachedImageForUrl(row.entry.image_url), true);
    		}
    		else {
    			ImageCache.ImageCacheListener listener = null;
    			ThumbnailCache.retreiveImage(null, row.entry.image_url, new ImageCacheSetter(iv), row.entry);
    		}
    	}
    	else {
    		iv.setVisibility(View.GONE);
    	}
    	
    	
    	ImageView iconView = (ImageView) view.findViewById(R.id.table_item_icon);
    	if (row.entry.icon_uri.length() > 0) {
    		 if (ThumbnailCache.containsImageForUrl(row.entry.icon_uri)) {
         		format.formatImageView(iconView, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri), true);
         	}
         	else {
         			 ImageCache.ImageCacheListener listener = null;
         			 ThumbnailCache.retreiveImage(null, row.entry.icon_uri, new ImageCacheSetter(iconView), row.entry);
         	}
    	} else {
       	 iconView.setVisibility(View.GONE);
        }
    	

    	view.setTag(row);
    	view.setOnClickListener(this);
    	
    	return view;
    }

    
    
    
    private View getHeaderView(View view, SubMenuRow row)
    {
    	// Header views get no tag and no click listener, so tapping a header never reaches
    	// onClick.
    	format.formatTextView(view, R.id.table_header_row_text, row.heading);
    	return view;
    }
    
    public void onClick(View view)
    {
    	super.onClick(view);
    	
    	// A view without a SubMenuRow tag is ignored after the base class has handled the click.
    	SubMenuRow row = (SubMenuRow)view.getTag();
    	
    	if (row!=null)
    	{
    		// getIntent returns null for every type without a case in SubMenuEntryType.getIntent,
    		// and such taps do nothing.
    		Intent intent = row.entry.getIntent(this.activity);
    		
    		if (intent != null)
    		{
    	        // An APP_DL_LAUNCH entry never starts its intent here; every other type with a
    	        // non-null intent is started.
    	        switch (row.entry.type) {
    	        case APP_DL_LAUNCH:
    	        	break;
    	        default:
    	        	super.startActivity(intent);
    	        	break;
    	        }
    		}
    	}
    }
    
    
    @Override
	public boolean usesSimpleAnalytics() {
		return false;
	}

    /******** Data Classes ********/
    
    public static class SubMenuEntry
    {
        /**
         * Each field is filled once by the constructor from a single Item node.
         */
        public SubMenuEntryType type;
        public boolean high_memory;
        public String title;
        public String description;
        public boolean web_feature;
        public String alt_name;
        public String url;
        
        public String image_url;
        
        public HashMap<String, String> map;
        public String resource_major;
        public String resource_minor;
        public String icon_uri;
        public boolean web_icon;
        public boolean custom_icon;
        public String raw_resource_uri;
        
        public String detail;
        
        public String web_config_url;
        
        /* For launching an App from an App */
    	public String app_launch_app_name;
    	public String app_launch_package_name;
    	public String app_launch_class_name;
        
        
    	/* Pre-Loading screen id */
    	public String loading_id;
    	
    	
    	public boolean carrier_exclusive;
        
        /**
         * Create a new SubMenuEntry from an XML node
         */
        public SubMenuEntry(Node node)
        {
            // Type must exactly match a SubMenuEntryType constant name. Otherwise valueOf throws
            // IllegalArgumentException, and the loader skips that item.
            this.type = SubMenuEntryType.valueOf(node.getAttributeWithName("Type"));
            this.high_memory = node.getBooleanAttributeWithName("HighMemory") ;
            this.title = node.getTextForChild("Title");
            this.description = node.getTextForChild("Description");
            this.web_feature = node.getBooleanAttributeWithName("Web");
            // The display name falls back in order: AltTitle, then AltName, then the title. For
            // example, an item with only a Title of Scores gets Scores as its alt_name.
            if (node.hasChildWithName("AltTitle")) {
                this.alt_name = node.getTextForChild("AltTitle");
            }
            else if (node.hasChildWithName("AltName")) {
                this.alt_name = node.getTextForChild("AltName");
            }
            else {
                this.alt_name = this.title;
            }

            this.url = node.getTextForChild("Url");
            
            this.resource_major = node.getTextForChild("AnalyticsMajorResource");
            this.resource_minor = node.getTextForChild("AnalyticsMinorResource");
            this.icon_uri = node.getTextForChild("Icon");
            this.image_url = node.getTextForChild("ImageUrl");
            this.detail = node.getTextForChild("Detail");
            
            // WebLoaded and Custom are read as boolean attributes of the Icon element, not as
            // separate child elements.
            this.web_icon = node.getChildWithName("Icon").getBooleanAttributeWithName("WebLoaded");
            this.custom_icon = node.getChildWithName("Icon").getBooleanAttributeWithName("Custom");

            this.raw_resource_uri = node.getTextForChild("Config");
            this.web_config_url = node.getTextForChild("WebConfig");

            // read the parameters if they exist
            this.map = new HashMap<String, String>();

            // Each Param element maps its Key attribute to its Type attribute; a repeated key
            // overwrites the earlier value because HashMap.put replaces it.
            for (Node nd : node.getChildWithName("Params").getChildrenWithName("Param")) {
                String key = nd.getAttributeWithName("Key");
                String value = nd.getAttributeWithName("Type");

                this.map.put(key, value);
            }
            
            this.app_launch_app_name = node.getTextForChild("AppLaunchAppName");
        	this.app_launch_package_name = node.getTextForChild("AppLaunchPackageName");
        	this.app_launch_class_name = node.getTextForChild("AppLaunchClassName");
        	
        	this.loading_id = node.getTextForChild("Loading_Id");
        	
        	// Unlike HighMemory and Web, which are attributes, CarrierExclusive is read from a
        	// child element.
        	this.carrier_exclusive = node.getBooleanChildWithName("CarrierExclusive");

        }

        /**
         * Create and return an appropriate intent, or null if invalid
         * 
         * @return Intent
         */
        public Intent getIntent(Context activity)
        {
        	// Delegates to the entry's type, so the intent depends only on the type and the fields
        	// of this entry.
        	return this.type.getIntent(activity, this);
        }

        	/**
        	 * The Type attribute of an Item must spell one of these constant names exactly, or the
        	 * constructor throws and the item is skipped.
        	 */
        	public enum SubMenuEntryType {
        		TWITTER,
        		LIVE_VIDEO,
        		SUBMENU,
                WEB_SUBMENU,
                CONTEST,
                CHEER,
                CHEER_CAL,
                JUMBOTRON,
                KEEPSAKE,
                DRAFT,
                LOCATOR,
                SOUNDBOARD,
                CHECKIN,
                NOTIFY,
                APP_DL_LAUNCH,
                WEBSITE,
                WIDE_WEBSITE,
                SOCIAL_SETTINGS,
                APPLICATION_SETTINGS,
                NOTIFICATION_SETTINGS,
                USER_ACCOUNT,
                OPANGA_SETTINGS,
                HELP,
                FEEDBACK,
                PRIVACY,
                QR,
                LEMON,
                ZOS_SETTINGS,
                FLASH_VIDEO,
                AURASMA,
                STATS,
                STANDINGS,
                FANTASY,
                SCORES,
                PHOTO_SUBMIT,
                WIFARER,
                TICKETS, 
                BYPASS,
                BROWSER,
                WALLPAPERS,
                LEAGUE_SCHEDULE,
                CAPTIONS,
                LIVE_MEDIA,
                INSTAGRAM,
                ASK_PLAYER,
                SESSIONM_PORTAL,
                YC_LOYALTY,
                EVENT_CAL,
                GALLERY,
                RADIO_PAGE,
                GOODSNITCH,
                MEDIA, 
                STATISTICS,
                TEAM,
                LEAGUE,
                SCHEDULE,
                AUDIO_DL,
                APPETIZE,
                STH_HUB,
                VENYOO,
                EXPERIENCE,
                PARKING_FOOD,
                GENERIC_ASK,

                MESSAGE_CENTER;

                /**
                 * Only SUBMENU, WEB_SUBMENU, WEBSITE, WIDE_WEBSITE, APPLICATION_SETTINGS, BROWSER,
                 * MESSAGE_CENTER and CONTEST build an intent. All other types return null.
                 */
                public Intent getIntent (Context activity, SubMenuEntry entry) {
                    // Stays null for every constant that has no case below, which is how most
                    // types produce no intent.
                    Intent intent = null;
                    switch (this) {
                    case SUBMENU:
                        intent = new Intent(activity, LoadingSubMenuActivity.class);
                        // A SUBMENU opens another LoadingSubMenuActivity with large items, using
                        // the plain title and only the major analytics resource.
                        intent.putExtra(LoadingSubMenuFragment.EXTRA_LARGE_ITEMS, true);
                        intent.putExtra(LoadingSubMenuFragment.EXTRA_ANALYTICS_MAJOR_RES, entry.resource_major);
                        intent.putExtra(LoadingSubMenuFragment.EXTRA_CONFIG, entry.web_config_url);
                        intent.putExtra(LoadingSubMenuFragment.EXTRA_TITLE, entry.title);
                        
						
                        break;
                    case WEB_SUBMENU:

                    	intent = new Intent(activity, LoadingSubMenuActivity.class);
                    	

                    	// A WEB_SUBMENU uses the alt_name as its title, passes both analytics
                    	// resources and sets no large-items flag, unlike SUBMENU.
                    	intent.putExtra(LoadingSubMenuFragment.EXTRA_TITLE, entry.alt_name);
                    	intent.putExtra(LoadingSubMenuFragment.EXTRA_CONFIG, entry.web_config_url);
                    	intent.putExtra(LoadingSubMenuFragment.EXTRA_ANALYTICS_MAJOR_RES, entry.resource_major);
                    	intent.putExtra(LoadingSubMenuFragment.EXTRA_ANALYTICS_MINOR_RES, entry.resource_minor);
                    	
                        break;
                    // WEBSITE and WIDE_WEBSITE build the same WebConfigOptions; only WIDE_WEBSITE
                    // also turns on overview_mode and wide_viewport.
                    case WEBSITE:
                        intent = new Intent(activity, WebActivity.class);
                        WebConfigOptions options = new WebConfigOptions();
                        options.title = entry.alt_name;
                        options.url = entry.url;
                        options.analyticsMajorRes = entry.resource_major;
                        options.analyticsMinorRes = entry.resource_minor;
                        intent.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options);
                        break;
                        
                    case WIDE_WEBSITE:
                        
                        intent = new Intent(activity, WebActivity.class);
                        WebConfigOptions options2 = new WebConfigOptions();
                        
                        options2.title = entry.alt_name;
                        options2.url = entry.url;
                        options2.analyticsMajorRes = entry.resource_major;
                        options2.analyticsMinorRes = entry.resource_minor;
                        
                        options2.overview_mode = true;
                        options2.wide_viewport = true;
                         
                        intent.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options2);
                        break;
                        
                    case APPLICATION_SETTINGS:
                    	intent = new Intent(activity, com.belravel.gameday.settings.application.ApplicationSettingsActivity.class);
                    	break;
           
                    case BROWSER:
                        // BROWSER passes the URL to the system ACTION_VIEW, so whichever installed
                        // app handles that URI opens it rather than an in-app screen.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.url));
                        break;
                        
                    case MESSAGE_CENTER:
                    	intent = new Intent(activity, MessageCenterActivity.class);
                        break;

                    case CONTEST:
                        intent = new Intent(activity, ContestActivity.class);
                        break;

                    }
                    return intent;
                }


        	}

        
        
    } 
    
    /**
     * Each row is one of two kinds: an item row has an entry and a null heading, and a header row
     * has a heading and a null entry.
     */
    public static class SubMenuRow
    {
    	/**
    	 * Neither constructor sets SESSIONM, so rows built by this code are only ITEM or HEADER.
    	 */
    	public static enum RowType {ITEM, HEADER, SESSIONM};
    	
    	public SubMenuRow(SubMenuEntry entry) {
    		this.entry = entry;
    		this.row_type = RowType.ITEM;
    	}
    	
    	public SubMenuRow(String head) {
    		this.row_type = RowType.HEADER;
    		this.heading =  head;
    	}
    	
        public SubMenuEntry entry;
        
        public RowType row_type;
        public String heading; 
       
    }


}
