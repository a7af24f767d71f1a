package com.belravel.gameday.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.gameday.highlights.HighlightActivity;
import com.belravel.gameday.locator.GoogleMapsLocator;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This Activity class displays a dynamic navigation menu based on XML loaded 
 * from the web at run time.  When the menu items are selected the appropriate 
 * activity is started.  For this activity to work correctly it must be provided
 * an XML file specifying the menu options to load.
 * 
 * Intents that open this activity must include extras including:
 * <ul>
 * <li>{@link LoadingSubMenuActivity#EXTRA_TITLE}: the title to display
 *     on the menu.</li>
 * <li>{@link LoadingSubMenuActivity#EXTRA_ANALYTICS_MAJOR_RES}: the major
 *     analytics category to log the menu visit under.</li>
 * <li>{@link LoadingSubMenuActivity#EXTRA_ANALYTICS_MINOR_RES}: the minor
 *     analytics category to log the menu visit under.</li>
 * <li>{@link LoadingSubMenuActivity#EXTRA_LARGE_ITEMS}: whether this menu uses
 *     large images.</li>
 * <li>{@link LoadingSubMenuActivity#EXTRA_CONFIG}: the URI to the XML 
 *     configuration for this menu.</li>
 * </ul>
 * 
 * <h1>XML Configuration</h1>
 * Menuing options are expected to be specified in following XML format:
 * <pre>
 * &lt;MenuOptions&gt;
 * &lt;Section&gt;
 * &lt;Item&gt;
 * ...
 * &lt;/Item&gt;
 * ...
 * &lt;/Section&gt;
 * ...
 * &lt;/MenuOptions&gt;
 * </pre>
 * Items are specified in the following format:
 * <pre>
 * &lt;Item Type="TYPE" Web="BOOL" HighMemory="BOOL"&gt;
 * &lt;Title&gt;TITLE&lt;/Title&gt;
 * &lt;AltTitle&gt;ALTERNATE_TITLE&lt;/AltTitle&gt;
 * &lt;Description&gt;DESC&lt;/Description&gt;
 * &lt;Detail&gt;DETAIL&lt;/Detail&gt;
 * &lt;Icon&gt;ICON_URL&lt;/Icon&gt;
 * &lt;Url&gt;URL&lt;/Url&gt;
 * &lt;ImageUrl&gt;IMAGE_URL&lt;/ImageUrl&gt;
 * &lt;AnalyticsMajorResource&gt;MAJOR&lt;/AnalyticsMajorResource&gt;
 * &lt;AnalyticsMinorResource&gt;MINOR&lt;/AnalyticsMinorResource&gt;
 * &lt;Params&gt;
 * &lt;Param Key="PARAM_KEY" Type="PARAM_TYPE" /&gt;
 * ...
 * &lt;/Params&gt;
 * &lt;/Item&gt;
 * </pre>
 * 
 * <ul>
 * <li><strong>Type</strong>: the type of item, determines the activity into which the
 *     item will redirect.</li>
 * <li><strong>Web</strong> (optional): whether the item is a web feature.</li>
 * <li><strong>HighMemory</strong> (optional): whether a keepsake module is high memory
 *     and should be hidden on lower memory devices.</li>
 * <li><strong>Title</strong>: the text content of the node is the text to show
 *     as the item's title.</li>
 * <li><strong>AltTitle</strong> (optional): if provided will override 
 *     <tt>&lt;Title/&gt;</tt>.</li>
 *     <li><strong>Description</strong>: the text content of the node is the text 
 *     to show as the item's description.</li>
 *     <li><strong>Detail</strong> (optional): a description given to largeItems that does 
 *     not break the layout.</li>
 *     <li><strong>Icon</strong> (optional): if provided the item displays an
 *     icon next to the title and description.  The icon URL should
 *     be the text of the node.</li>
 * <li><strong>Url</strong>: the text content of the node is the type-specific
 *     URL to use in the configured activity.</li>
 * <li><strong>ImageUrl</strong>: the text content of the node is the URL to an
 *     image shown on large items.</li>
 * <li><strong>AnalyticsMajorResource</strong>: the major analytics category to
 *     log the click in.</li>
 *     <li><strong>AnalyticsMinorResource</strong>: the minor analytics category to
 *     log the click in.</li>
 * <li><strong>Params</strong>: parameters specific to the type of item and
 *     how that type of item utilizes parameters.</li>
 * </ul> 
 */
public class LoadingSubMenuActivity extends YinzUniversalActivity implements View.OnClickListener {
	
	// extra strings for starting the activity (see class description)
	/**
	 * the extra string used for passing the title of the new module
	 */
	public static final String EXTRA_TITLE = "submenu activity extra title";
	/**
	 *  the extra string used for passing the major analytics resource
	 */
	public static final String EXTRA_ANALYTICS_MAJOR_RES = "submenu activity extra analytics major res";
	/**
	 * the extra string used for passing the minor analytics resource
	 */
	public static final String EXTRA_ANALYTICS_MINOR_RES = "submenu activity extra analytics minor res";
	/**
	 * the extra string for passing whether the items in the module should have large images
	 */
	public static final String EXTRA_LARGE_ITEMS = "submenu activity extra large items";
	/**
	 * the extra string for passing the URI location of the module configuration file
	 */
	public static final String EXTRA_CONFIG = "submenu activity extra config file";
	
	// XML strings constants
	/**
	 * XML node that represents full menu section
	 */
	private static final String NODE_SECTION = "Section";
	/**
	 * XML node that represents individual item
	 */
	private static final String NODE_ITEM = "Item";
	/**
	 * attribute used to specify the heading of the different item
	 * sections when the section is retrieved.
	 */
	private static final String NODE_HEADING = "Heading";

		// title of the module
		protected String page_title;
		
		// major and minor analytics resources
		protected String analyticsMajorRes;
		protected String analyticsMinorRes;
		
		// rows of content to be displayed
		protected ArrayList<SubMenuRow> rows;
		
		// whether the module should display large images next to items
		private boolean large_items;
		
		// frame to contain the table's list of options
		private LinearLayout listFrame;
		
		// configuration file for this module
		protected String config_filename;
	
		// current loading image
		private ImageCache.ImageCacheListener listener;
	    @Override
		protected void onCreate(Bundle savedInstanceState) {
			
			// parse args
			Intent intent = getIntent();
			// The extras are read before super.onCreate, so they are already set if the base class
			// reads them while creating.
			page_title = intent.getStringExtra(LoadingSubMenuActivity.EXTRA_TITLE);
			analyticsMajorRes = intent.getStringExtra(LoadingSubMenuActivity.EXTRA_ANALYTICS_MAJOR_RES);
			analyticsMinorRes = intent.getStringExtra(LoadingSubMenuActivity.EXTRA_ANALYTICS_MINOR_RES);
			large_items = intent.getBooleanExtra(EXTRA_LARGE_ITEMS, false);
			config_filename = intent.getStringExtra(LoadingSubMenuActivity.EXTRA_CONFIG);
			
			super.onCreate(savedInstanceState);
			
			// start loading the module
			loadConfig(config_filename);
		}

		/**
		 * sets up the module's layout
		 */
		@Override
		protected void populateViews() {
			// set view and load menu
			setContentView(R.layout.table_list);
			
			listFrame = (LinearLayout)findViewById(R.id.table_list_frame);
			listFrame.setVisibility(View.INVISIBLE);		


		}
		
		

		/*
		 * Menu Configuration methods, to be overriden to customize for different modules
		 */
		/**
		 * loads the XML configuration given the URI
		 * @param uri -- URI of the module configuration
		 */
		protected void loadConfig(final String uri) {
			// A null or empty URI returns before the spinner is shown, leaving an empty, invisible
			// menu.
			if((uri==null) || (uri.length()==0))
				return;
			super.showSpinner();
			// The fetch and parse run off the UI thread; views are only touched later, through
			// runOnUiThread.
			new Thread() {
				public void run() {
					loadConfigSync(uri);
				}
			}.start();
		}
		/**
		 * synchronously loads the XML configuration given the URI
		 * @param uri -- URI of the module configuration
		 */
		private void loadConfigSync(String uri) {
			// call page to get XML
			Connection cnxn = ConnectionFactory.getConnection(uri,
															  ConnectionFactory.RequestMethod.GET,
															  null,
															  null,
															  null,
															  true
															  );
			// On failure, rows stays unset and nothing is populated, so the list frame stays
			// invisible.
			if (cnxn.dataValid) {
				DLog.v("Data is valid");
				// parse XML data
				Node root = NodeFactory.nodeFromBytes(cnxn.data);
				// The capacity only counts Item and Section nodes directly under the root, so it
				// is an initial size hint; for 3 sections and no top-level items it starts at 3
				// and grows as rows are added.
				rows = new ArrayList<SubMenuRow>(root.countChildrenWithName(NODE_ITEM) + root.countChildrenWithName(NODE_SECTION));
				// Boolean.valueOf yields true only for the text "true", in any case; a missing or
				// different value turns headers off.
				final boolean use_headers = Boolean.valueOf(root.getTextForChild("UseHeaders"));
				
				// Only Items nested inside a Section are read; an Item placed directly under the
				// root is not shown.
				List<Node> sections = root.getChildrenWithName("Section");
				for(Node s : sections) {
					if (use_headers) {
						rows.add(new SubMenuRow(s.getAttributeWithName(NODE_HEADING)));
					}
					
					List<Node> vals = s.getChildrenWithName("Item");
					for(Node i : vals) {
						// An unknown or missing Type makes the constructor throw, and that item is
						// skipped.
						SubMenuEntry entry;
						try {
							entry = new SubMenuEntry(i);
						} catch (IllegalArgumentException e) {
							DLog.v("Skipping item with unknown type: "+e.getMessage());
							continue;
						}
						// HighMemory is honoured only for KEEPSAKE items, which are dropped unless
						// the device is memory rich; every other type is added whatever its
						// HighMemory flag.
						if(entry.type == SubMenuEntry.SubMenuEntryType.KEEPSAKE){
							if(entry.high_memory){
								if (BaseConfig.memoryRichDevice()){
									rows.add(new SubMenuRow(entry));
								}
							}
							else{
								rows.add(new SubMenuRow(entry));
							}
						} else{
						rows.add(new SubMenuRow(entry));
						}
					}				
				}
				

				// populate adds views, so it has to run on the UI thread rather than on this
				// loading thread.
				runOnUiThread(new Runnable() {
					public void run() {
						populate();
					}
				});				
			}
			else {
				DLog.v("Data NOT valid: response code: " + cnxn.code);
			}// Menu failed to load

			// This runs after both the success and the failure branch, so the spinner is hidden
			// even when the menu did not load.
			super.postHideSpinner();
		}

		/**
		 * adds the rows to the screen
		 */
		private void populate() {
			
			// Header rows use their own layout; large_items picks one item layout for every
			// non-header row in the menu.
			for (SubMenuRow r : rows) {
				if (r.row_type == SubMenuRow.RowType.HEADER) {
					View v = inflate.inflate(R.layout.table_header_row, null);
					listFrame.addView(getHeaderView(v, r));
				} else if (large_items == false) {
					View v = inflate.inflate(R.layout.table_item_row, null);
					listFrame.addView(getItemView(v, r));
				} else if (large_items == true) {
					View v = inflate.inflate(R.layout.table_item_row_large, null);
					listFrame.addView(getLargeItemView(v, r));
				}
			}
			
			
			// The frame starts INVISIBLE in populateViews and is only revealed when at least one
			// row was added.
			if(listFrame.getChildCount() > 0) {

				listFrame.setVisibility(View.VISIBLE);
			}			
			
			// set title to page's title
			getActionBar().setTitle(page_title);
		}
		
		
		/**
		 * formats an item view with the content from a SubMenuRow
		 * @param v -- view for the item
		 * @param row -- content for the item
		 * @return the view with the content included
		 */
		private View getItemView(View v, SubMenuRow row) {
			
			// add content to view

			format.formatTextView(v, R.id.table_item_title, row.entry.title);
			// The small layout always shows the description, even when it is empty.
			format.formatTextView(v, R.id.table_item_description, row.entry.description);
			

			ImageView iv = (ImageView)v.findViewById(R.id.table_item_icon);
			
			// if there is an image, include it
			if (row.entry.icon_uri.length()>0) {
				

				// WebLoaded icons are fetched by URL; otherwise icon_uri is looked up as a bundled
				// resource, and the slot is hidden if none is found.
				if(row.entry.web_icon == true){
					
					// For this one icon file the colour filter is cleared so the image draws with
					// its own colours.
					if (row.entry.icon_uri.endsWith("icon_metlife.png")){
						iv.setColorFilter(null);
					}
					
					// if the image is already cached, use that
					if (ThumbnailCache.containsImageForUrl(row.entry.icon_uri)) 
					{						
						// A cached image is applied at once; otherwise ImageCacheSetter fills the
						// view when the download finishes.
						format.formatImageView(iv, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri), true);		
					} 
					else 
					{
						// if the image is not yet cached, load it, and set the image once it is loaded
						ThumbnailCache.retreiveImage(null, row.entry.icon_uri, new ImageCacheSetter(iv), row.entry);
					}
				} else {
					Bitmap b = ResourceCache.retrieveBitmapResource(this, row.entry.icon_uri);
					if (b != null) {
						iv.setImageBitmap(b);
						iv.setVisibility(View.VISIBLE);
					} else {
						iv.setVisibility(View.GONE);
					}				
				}
			}
			
			else {
				// no image to show, hide the icon slot
				iv.setVisibility(View.GONE);
			}
			
			// add click listener
			v.setTag(row);
			// The row travels in the view's tag so onClick can find the entry that was tapped.
			v.setOnClickListener(this);
			return v;
		}
	
		
		
	
		/**
		 * formats a large item view with the content from a SubMenuRow
		 * @param v -- view for the item
		 * @param row -- content for the item
		 * @return the view with the content included
		 */
		private View getLargeItemView(View v, SubMenuRow row) {
			// add content to view
			format.formatTextView(v, R.id.table_item_title, row.entry.title);
			// In the large layout an empty description or detail hides its field instead of
			// showing blank space.
			if (row.entry.description.equals("")){
				v.findViewById(R.id.table_item_address).setVisibility(View.GONE);
			} else {
				format.formatTextView(v, R.id.table_item_address, row.entry.description);
			}
			if (row.entry.detail.equals("")){
				v.findViewById(R.id.table_item_detail).setVisibility(View.GONE);
			} else {
				format.formatTextView(v, R.id.table_item_detail, row.entry.detail);
			}			
			
			
			
			
			// if there is an image, include it
			ImageView iv = (ImageView)v.findViewById(R.id.table_item_image);
			
			if (row.entry.image_url.length()>0) {
				// if the image is already cached, use that
				if (ThumbnailCache.containsImageForUrl(row.entry.image_url)) {
					format.formatImageView(iv, ThumbnailCache.cachedImageForUrl(row.entry.image_url), true);
				} else {
					// if the image is not yet cached, load it, and set the image once it is loaded
					ThumbnailCache.retreiveImage(null, row.entry.image_url, new ImageCacheSetter(iv), row.entry);
				}
				
			}
			
			else {
				// no image to show, hide the icon slot
				iv.setVisibility(View.GONE);
			}
			
			
			// Unlike the small layout, the icon here is always fetched through ThumbnailCache by
			// URL, whatever the WebLoaded flag says.
			ImageView iconView = (ImageView)v.findViewById(R.id.table_item_icon);
			
			if (row.entry.icon_uri.length()>0) {
					// if the image is already cached, use that
					if (ThumbnailCache.containsImageForUrl(row.entry.icon_uri)) {
						format.formatImageView(iconView, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri), true);
					} else {
						// if the image is not yet cached, load it, and set the image once it is loaded
						ThumbnailCache.retreiveImage(null, row.entry.icon_uri, new ImageCacheSetter(iconView), row.entry);
					}
				
			}
			
			else {
				// no image to show, hide the icon slot
				iconView.setVisibility(View.GONE);
			}
			
			
			// add click listener
			v.setTag(row);
			v.setOnClickListener(this);
			return v;
		}
		
		/**
		 * Header views get no tag and no click listener, so tapping them starts nothing.
		 */
		private View getHeaderView(View v, SubMenuRow row) {
			
			// add content to view
			format.formatTextView(v, R.id.table_header_row_text, row.heading);
			
			return v;
		}
		
		/**
		 * Handles clicks on the module's menu options
		 * @param v -- the View that was clicked
		 */
		@Override
		public void onClick(View v) {
			super.onClick(v);
			
			// proceed to the new activity
			SubMenuRow row = (SubMenuRow)v.getTag();
			
			// A view without a SubMenuRow tag is ignored.
			if(row != null)
			{
				// getIntent returns null for every type without its own case, and such items do
				// nothing when tapped.
				Intent intent = row.entry.getIntent(this);
				if (intent != null) {
					switch(row.entry.type){
						case APP_DL_LAUNCH:{
							// app download items are not started from here
							break;
						}
						default:{
							super.startActivity(intent);
							break;
						}
					}
				}
			}

		}
		
		
		/* 
		 * Analytics Methods
		 */
		/**
		 * gets the analytics major resource for this
		 * module.
		 */
		@Override
		public String getAnalyticsMajorString(){
			return analyticsMajorRes;
		}
		
		/**
		 * gets the analytics minor resource for this
		 * module.
		 */
		@Override
		public String getAnalyticsMinorString(){
			return analyticsMinorRes;
		}
		
		
		
	
	/**
	 * This class represents a single row on the menu
	 *
	 *
	 */
	public static class SubMenuRow {
		// type of row
		public RowType row_type;
		public enum RowType { ITEM, HEADER, SESSIONM };
		
		// content (if the row has an item)
		public SubMenuEntry entry;
		
		// content (if the row has a header)
		public String heading;
		
		/**
		 * row with item content
		 * @param pEntry
		 */
		public SubMenuRow(final SubMenuEntry pEntry) {
			// An item row leaves heading unset.
			entry = pEntry;
			row_type = RowType.ITEM;
		}
		
		/**
		 * row with header content
		 * @param header
		 */
		public SubMenuRow(String header) {
			// A header row leaves entry unset; populate checks row_type first, so header rows
			// never reach the item formatters.
			row_type = RowType.HEADER;
			heading = header;
		}
	}

	
	/**
	 * This class represents an item on the menu
	 *
	 *
	 */
	public static class SubMenuEntry {
		public SubMenuEntryType type;
		public String title, alt_name;
		public String description;
		public String icon_uri, image_url;
		public String detail;
		public boolean web_icon;
		public boolean web_feature;
		public boolean carrier_exclusive;
		public boolean high_memory;
		public boolean custom_icon;
		public String url;
		public String resource_major, resource_minor;
		public String raw_resource_uri;
		public String web_config_url;
		public HashMap<String, String> map;
		public String app_launch_app_name;
		public String app_launch_package_name;
		public String app_launch_class_name;
		public String loading_id;
		
		/**
		 * EntryType represents specific actions that a row in the sub menu performs
		 *
		 */
		public static enum SubMenuEntryType {
			TWITTER, LIVE_VIDEO, SUBMENU, WEB_SUBMENU, CONTEST, CHEER, 
			CHEER_CAL, JUMBOTRON, KEEPSAKE, DRAFT, LOCATOR, SOUNDBOARD, CHECKIN, NOTIFY, 
			APP_DL_LAUNCH, WEBSITE, WIDE_WEBSITE, SOCIAL_SETTINGS, APPLICATION_SETTINGS, NOTIFICATION_SETTINGS, 
			USER_ACCOUNT, OPANGA_SETTINGS, HELP,  FEEDBACK, PRIVACY, QR, LEMON, ZOS_SETTINGS, FLASH_VIDEO, AURASMA, 
			STATS, STANDINGS, FANTASY, SCORES, PHOTO_SUBMIT, WIFARER, TICKETS, BYPASS, BROWSER, WALLPAPERS, 
			LEAGUE_SCHEDULE, CAPTIONS, LIVE_MEDIA, INSTAGRAM, ASK_PLAYER, SESSIONM_PORTAL, YC_LOYALTY, 
			EVENT_CAL, GALLERY, RADIO_PAGE, GOODSNITCH, MEDIA, STATISTICS, TEAM, LEAGUE, 
			SCHEDULE, AUDIO_DL, APPETIZE, STH_HUB, VENYOO, EXPERIENCE, PARKING_FOOD, GENERIC_ASK, HIGHLIGHTS, GOOGLE_MAPS_LOCATOR;
			
			/**
			 * Only the types with a case below produce an Intent; all others fall through to null.
			 */
			public Intent getIntent(Context context, SubMenuEntry entry) {
				Intent intent = null;
				switch(this) {
					
					case WEB_SUBMENU: {
						intent = new Intent(context, LoadingSubMenuActivity.class);
						// The title comes from alt_name, which falls back to Title when no
						// alternate is given.
						intent.putExtra(LoadingSubMenuActivity.EXTRA_TITLE, entry.alt_name);
						// The nested menu loads the item's WebConfig URL; EXTRA_LARGE_ITEMS is not
						// passed, so it uses small items.
						intent.putExtra(LoadingSubMenuActivity.EXTRA_CONFIG, entry.web_config_url);
						intent.putExtra(LoadingSubMenuActivity.EXTRA_ANALYTICS_MAJOR_RES, entry.resource_major);
						intent.putExtra(LoadingSubMenuActivity.EXTRA_ANALYTICS_MINOR_RES, entry.resource_minor);
						break;
					}
					
					case WEBSITE: {
						intent = new Intent(context, WebActivity.class);
						WebConfigOptions options = new WebConfigOptions();
						options.title = entry.alt_name;
						options.url = entry.url;
						options.analyticsMajorRes = entry.resource_major;
						options.analyticsMinorRes = entry.resource_minor;
						intent.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options);
						break;
					}
					
					case WIDE_WEBSITE: {
						intent = new Intent(context, WebActivity.class);
						WebConfigOptions options = new WebConfigOptions();
						options.title = entry.alt_name;
						options.url = entry.url;
						options.analyticsMajorRes = entry.resource_major;
						options.analyticsMinorRes = entry.resource_minor;
						// This differs from WEBSITE only by turning on overview mode and the wide
						// viewport.
						options.overview_mode = true;
						options.wide_viewport = true;
						intent.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options);
						break;
					}
					
					case BROWSER:{
						// The URL is handed to whatever installed app handles ACTION_VIEW for it.
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.url));
						break;
					}
					case HIGHLIGHTS:{
						intent = new Intent(context, HighlightActivity.class);
						// For highlights, the Url element carries the game id rather than a web
						// address.
						intent.putExtra("Highlight activity extra game id", entry.url);
						break;
					}

					case GOOGLE_MAPS_LOCATOR:{
						intent = new Intent(context, GoogleMapsLocator.class);
						intent.putExtra("Google Maps Locator activity extra title", "Floor Maps");
						
						// fixed latitude and longitude for the floor maps
						intent.putExtra("Google Maps Locator activity extra latitude", (float) 40.750546);
						// The coordinates are sent as float extras, and the keys must match the
						// receiver's strings exactly, including case.
						intent.putExtra("Google Maps Locator Activity extra longitude", (float) -73.993286);	
						break;						
					}

					
					default: {
						break;
					}
				
				}
				
				return intent;
			}
		}
		
		
		
		/**
		 * Contains the xml configuration for a row on the sub menu
		 * @param node -- configuration for a row
		 */
		public SubMenuEntry(Node node) {
			String type = node.getAttributeWithName("Type");

			// valueOf needs an exact, case-sensitive match with a constant name.
			this.type = SubMenuEntryType.valueOf(type);
			
			this.high_memory = node.getBooleanAttributeWithName("HighMemory");
			
			title = node.getTextForChild("Title"); 
			
			description = node.getTextForChild("Description");
			
			web_feature = node.getBooleanAttributeWithName("Web");
			
			// AltTitle takes precedence over AltName, and Title is the last fallback.
			if(node.hasChildWithName("AltTitle")) {
				alt_name = node.getTextForChild("AltTitle");
			}
			else if (node.hasChildWithName("AltName")){
				alt_name = node.getTextForChild("AltName");
			}
			else {
				alt_name = title;
			}
			
			url = node.getTextForChild("Url");
			
			resource_major = node.getTextForChild("AnalyticsMajorResource");
			resource_minor = node.getTextForChild("AnalyticsMinorResource");
			
			icon_uri = node.getTextForChild("Icon");
			image_url= node.getTextForChild("ImageUrl");
			
			detail = node.getTextForChild("Detail");
			
			// WebLoaded and Custom are attributes of the Icon element, not of the Item.
			web_icon = node.getChildWithName("Icon").getBooleanAttributeWithName("WebLoaded");
			custom_icon = node.getChildWithName("Icon").getBooleanAttributeWithName("Custom");
			
			raw_resource_uri = node.getTextForChild("Config");
			
			web_config_url = node.getTextForChild("WebConfig");
			
			map = new HashMap<String, String>();
			// Each Param maps its Key to its Type; a repeated Key keeps the last value.
			for (Node n2 : node.getChildWithName("Params").getChildrenWithName("Param")) {
				map.put(n2.getAttributeWithName("Key"), n2.getAttributeWithName("Type"));
				
			}
			
			app_launch_app_name = node.getTextForChild("AppLaunchAppName");
			app_launch_package_name = node.getTextForChild("AppLaunchPackageName");
			app_launch_class_name = node.getTextForChild("AppLaunchClassName");
			
			loading_id = node.getTextForChild("Loading_Id");
			
			// CarrierExclusive is read from a child element, while Web and HighMemory are
			// attributes of the Item.
			carrier_exclusive = node.getBooleanChildWithName("CarrierExclusive");
			
		}

		/**
		 * The action for an entry is decided by its type's switch in SubMenuEntryType.
		 */
		public Intent getIntent(Context context) {
			return type.getIntent(context, this);
		}
	}
}
