/*
 * Builds a side navigation drawer: a FrameLayout holding a ListView whose rows come from an XML
 * menu config. The constructor inflates the layout, then parses the config, then builds the row
 * list and adapter. That order matters because populateEntries reads the entries and flags that
 * loadEntries sets, and binds into the list that loadViews finds. Every static RESOURCE_ID field
 * must be assigned before an instance is built, since inflation and view lookups go through them.
 * Row clicks update the static selected position and pass the entry to the NavigationMenuListener,
 * header link buttons scroll to the entry whose link_id matches, and icons not yet cached are
 * downloaded and applied back through onImageRetreived.
 */
package com.belravel.common.android.ui.menu.side;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.menu.NavigationMenu;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.ui.menu.NavigationMenuEntry.EntryType;
import com.belravel.common.android.ui.menu.NavigationSideMenuEntry;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.ui.menu.side.SideNavigationMenu.MenuRow.RowType;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageCache.ImageCacheListener;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class SideNavigationMenu extends FrameLayout implements OnClickListener, OnItemClickListener, ImageCacheListener {
	/**
	 * Pairs an entry with the kind of row the adapter draws; LOGO and SPONSOR rows use the
	 * one-argument constructor and carry a null entry, so code reading row.entry must allow for
	 * that.
	 */
	public static class MenuRow {
		/**
		 * The ordinal doubles as the adapter's view type and getViewTypeCount returns the number
		 * of constants, so a new constant adds a view type with no other change.
		 */
		public enum RowType {ITEM, HEADER, HEADER_LINKS, DIVIDER, SPONSOR, LOGO, RADIO};
		
		public NavigationMenuEntry entry;
		public RowType row_type;
		public String heading;
		
		public MenuRow(NavigationMenuEntry t, RowType type) {
			this.entry = t;
			this.row_type = type;
		}
		public MenuRow(RowType type) {row_type = type;}
	}
	
	//Preferences
	public static final String PREFS_FILE = "Navigation Menu Prefs File";
	/**
	 * Key under which a saved menu XML string is looked up in PREFS_FILE when network menu config
	 * is on; when nothing is saved, the raw resource is parsed instead.
	 */
	public static final String PREFS_MENU_CONFIG = "Navigation Menu Prefs Menu Config";
	
	/**
	 * When true, radio rows get a flat background colour instead of the state drawable, and item
	 * rows use the colour branch of setSelectedItemState.
	 */
	public static boolean USE_LOW_MEMORY = false;
	
	/**
	 * Reset to empty at the start of every loadEntries, so it stays empty when no item is marked
	 * default launch.
	 */
	private static String default_launch_id = "";
	/**
	 * Static, so the highlighted position is shared by every instance; it is compared with
	 * entry.position, not with the list row index.
	 */
	protected static int currentMenuItemPos = 0;
	/**
	 * Holds "0" until an item marked is_stack_root has been loaded.
	 */
	private static String ROOT_ID = "0";
	
	/**
	 * Static flag set by updateSponsorLogo; it is read both when the sponsor row is bound and when
	 * its downloaded image is applied.
	 */
	private static boolean showSponsorLogo = true;
	
	//Resource IDs
	public static int RESOURCE_ID_CONFIG_FILE = 0;
	/**
	 * All of these start at 0 and are meant to be assigned by the host before construction; for
	 * RESOURCE_ID_ITEM_SELECTED_COLOR, zero selects the drawable path in setSelectedItemState.
	 */
	public static int RESOURCE_ID_LIST = 0;
	public static int RESOURCE_ID_LAYOUT_MENU = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_HEADER = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_SPONSOR = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_LOGO = 0;
	
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_RADIO = 0;
	
	public static int RESOURCE_ID_MENU_LIST_ITEM_LABEL = 0;
	public static int RESOURCE_ID_MENU_LIST_ITEM_ICON = 0;
	public static int RESOURCE_ID_MENU_LIST_HEADER_IMAGE = 0;
	public static int RESOURCE_ID_MENU_LIST_HEADER_LABEL = 0;
	public static int RESOURCE_ID_MENU_LIST_HEADER_LINKS_IMAGE = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_0 = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_1 = 0;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_2 = 0;
	public static int RESOURCE_ID_MENU_LIST_HEADER_BG = 0;
	
	public static int RESOURCE_ID_ITEM_BG_STATE = 0;
	public static int RESOURCE_ID_ITEM_BG_SELECTED = 0;
	public static int RESOURCE_ID_ITEM_BG_COLOR  = 0;
	public static int RESOURCE_ID_ITEM_SELECTED_COLOR  = 0;
	/**
	 * Only when both text colour ids are nonzero is the item icon tinted; the label itself only
	 * gets setSelected.
	 */
	public static int RESOURCE_ID_TEXT_COLOR_SEL = 0;
	public static int RESOURCE_ID_TEXT_COLOR = 0;

	public static int RESOURCE_ID_SPONSOR_LOGO_VIEW = 0;
	
	public static int RESOURCE_ID_SPONSOR_LOGO_IMAGE = 0;
	
	private ArrayList<NavigationSideMenuEntry> entries;
	private Context context;
	private ArrayListAdapter<MenuRow> listAdapter;
	private View menu;
	private ListView list;
	private ViewFormatter format;
	private NavigationMenu.NavigationMenuListener listener;
	/**
	 * Maps an entry's link_id to its index in entries; onClick converts that index to a row.
	 */
	private HashMap<String, Integer> link_map;
	/**
	 * Every link button bound by getHeaderLinksView is added here; onClick acts only on views
	 * found in this list.
	 */
	private ArrayList<View> link_buttons;
	private ArrayList<String> entryIds;
	/**
	 * Texts of Links/Link1 and Links/Link2 from the config, used as the tags of the two header
	 * link buttons.
	 */
	private String link1, link2;
	/**
	 * onItemClick ignores clicks unless this is set and reports that the menu is open.
	 */
	private SideMenuButtonClickListener buttonListener;

	private boolean sponsorLogoEnabled;
	private String sponsorLogoUrl;
	
	private boolean teamLogoEnabled;
	
	public SideNavigationMenu(Context context) {
		this(context, null, 0);
	}

	public SideNavigationMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * loadViews must run first so the list exists, and loadEntries must run before populateEntries
	 * fills that list.
	 */
	public SideNavigationMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.format = new ViewFormatter();
		loadViews();
		loadEntries();
		populateEntries();
	}
	
	public void setMenuButtonListener(SideMenuButtonClickListener l){
		buttonListener = l;
	}

	/**
	 * Returns the ID of the entry marked as default launch in the menu config
	 */
	public static String getDefaultLaunchId() {
		return default_launch_id;
	}
	
	/**
	 * Set the object to receive clicks from the main menu
	 */
	public void setListener(NavigationMenu.NavigationMenuListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Get the navigation root ID -- used in generation of activity IDs
	 * @return Navigation root ID from entry marked is_stack_root in the XML
	 */
	public static String getNavigationRootId() {
		return ROOT_ID;
	}

	/**
	 * Parses the menu config into entries and the static ids. The saved preferences string is used
	 * only when network config is on and a value exists; in every other case the raw resource
	 * RESOURCE_ID_CONFIG_FILE is parsed.
	 */
	protected void loadEntries() {
		Node node;
		if (YinzMenuActivity.NETWORK_MENU_CONFIG) {
			SharedPreferences prefs = getContext().getSharedPreferences(
					PREFS_FILE, 0);
			String menu = prefs.getString(PREFS_MENU_CONFIG, null);
			if (menu == null) {
				node = NodeFactory.nodeFromRawXmlResource(getContext(),
						RESOURCE_ID_CONFIG_FILE);
			} else {
				node = NodeFactory.nodeFromString(menu);
			}
		} else {
			node = NodeFactory.nodeFromRawXmlResource(getContext(),
					RESOURCE_ID_CONFIG_FILE);
		}

		// Both the sponsor flag and the sponsor URL are read from the SponsorLogoEnabled child;
		// the URL comes from its Url attribute.
		sponsorLogoEnabled = node.getBooleanChildWithName("SponsorLogoEnabled");
		sponsorLogoUrl = node.getChildWithName("SponsorLogoEnabled").getAttributeWithName("Url");
		
		teamLogoEnabled = node.getBooleanChildWithName("TeamLogoEnabled");
		
		this.entries = new ArrayList<NavigationSideMenuEntry>();
		this.entryIds = new ArrayList<String>();
		// Counts Item children, and its value is passed to each entry as a string, so the first
		// item gets "0", the second "1", and so on.
		int i = 0;
		default_launch_id = "";
		
		Node n;
		for (Node child : node.getChildrenWithName("Item")) {
			n = child;
			NavigationSideMenuEntry entry = new NavigationSideMenuEntry(n, String.valueOf(i));
			// default_launch_id and ROOT_ID are static, so if several items carry the flag, the
			// last one wins. ROOT_ID keeps its earlier value when no item carries it.
			if(entry.is_default_launch){
				default_launch_id = entry.id;
			}
			if(entry.is_stack_root){
				ROOT_ID = entry.id;
			}
			this.entries.add(entry);
			entryIds.add(entry.id);
			i++;
		}
		
		// The link texts are expected to match some entry's link_id for the header buttons to
		// scroll anywhere.
		Node links = node.getChildWithName("Links");
		link1 = links.getTextForChild("Link1");
		link2 = links.getTextForChild("Link2");
	}

	/**
	 * Inflates with no parent, then adds the result to this frame; the list reports item clicks to
	 * this view.
	 */
	protected void loadViews() {

		this.menu = LayoutInflater.from(getContext()).inflate(RESOURCE_ID_LAYOUT_MENU, null);
		super.addView(menu);

		this.list = (ListView) this.menu.findViewById(RESOURCE_ID_LIST);
		list.setOnItemClickListener(this);

		link_buttons = new ArrayList<View>();
		link_map = new HashMap<String, Integer>();

	}

	/**
	 * Rows are laid out as an optional LOGO row, then one row per entry in config order, then an
	 * optional SPONSOR row. With the team logo and three entries, that gives row 0 as the logo,
	 * rows 1 to 3 as the entries and row 4 as the sponsor.
	 */
	protected void populateEntries() {
		ArrayList<MenuRow> rows = new ArrayList<MenuRow>();
		
		if(teamLogoEnabled){
			rows.add(new MenuRow(RowType.LOGO));
		}
		
		NavigationSideMenuEntry entry;
		for (int i = 0; i < this.entries.size(); i ++) {
			entry = this.entries.get(i);
			// Maps link_id to the index in entries, not the list row index. onClick adds 1 when
			// the LOGO row is shown to get the row.
			if (entry.link_id.length() != 0) link_map.put(entry.link_id, i);
			// The header flag is checked before the entry type, so a header is never drawn as a
			// divider or radio row; has_links decides whether it gets link buttons.
			if (entry.is_header) {
				rows.add(new MenuRow(entry, (entry.has_links ? RowType.HEADER_LINKS : RowType.HEADER)));
			} else if (entry.type == EntryType.BLANK || entry.type == EntryType.DIVIDER) {
				rows.add(new MenuRow(entry, RowType.DIVIDER));
			} else if(entry.type == EntryType.RADIO) {
				rows.add(new MenuRow(entry, RowType.RADIO));
			}else {
				rows.add(new MenuRow(entry, RowType.ITEM));
			}
		}
		
		if(sponsorLogoEnabled){
			DLog.v("Adding MenuRow for sponsor");
			rows.add(new MenuRow(RowType.SPONSOR));
		}

		// Each builder reuses convertView as-is when it is not null, relying on recycled views
		// matching the row type that getItemViewType and getViewTypeCount report below.
		listAdapter = new ArrayListAdapter<MenuRow>(context, rows) {
			@Override
			protected View getView(View convertView, MenuRow row, int position) {
				if (row.row_type == RowType.HEADER_LINKS) {
					return getHeaderLinksView(convertView, row);
				} else if (row.row_type == RowType.HEADER) {
					return getHeaderView(convertView, row);
				} else if(row.row_type == RowType.DIVIDER){
					return getDividerView(convertView, row);
				} else if(row.row_type == RowType.SPONSOR){
					return getSponsorView(convertView, row);
				} else if(row.row_type == RowType.LOGO) {
					return getLogoView(convertView, row);
				}else if(row.row_type == RowType.RADIO){
					return getRadioView(convertView, row);
				}else{
					return getItemView(convertView, row);
				}
			}
			
			// Shows alt_name instead of name for SUBSCRIBE entries while the subscriber flag is
			// on. The highlight follows entry.position == currentMenuItemPos. An empty icon_uri
			// makes the icon INVISIBLE, which keeps its space. A resource icon that cannot be
			// loaded is GONE.
			private View getItemView(View convertView, MenuRow row) {
				if (convertView == null) convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM, null);
				
				TextView tv = (TextView) convertView.findViewById(RESOURCE_ID_MENU_LIST_ITEM_LABEL);
				if(row.entry.type == EntryType.SUBSCRIBE && SideMenuButtonClickListener.subscriber){
					tv.setText(row.entry.alt_name);
				}else{
					tv.setText(row.entry.name);
				}
				
				ImageView v = (ImageView) convertView.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);
				
				setSelectedItemState(context, row.entry.position == currentMenuItemPos, tv, v, convertView);
				
				if (row.entry.icon_uri.length() > 0) {
					//retrieve icon as image or resource ID
					if (row.entry.web_icon) {
						if (ThumbnailCache.containsImageForUrl(row.entry.icon_uri)) {
							format.formatImageView(v, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri));
						} else {
							// Passing the entry lets onImageRetreived find this row later through
							// the entry id set as the view tag below.
							ThumbnailCache.retreiveImage(null, row.entry.icon_uri, SideNavigationMenu.this, row.entry);
						}
					} else {
						Bitmap b = ResourceCache.retrieveBitmapResource(context, row.entry.icon_uri);
						if (b != null) {
							v.setImageBitmap(b);
							v.setVisibility(View.VISIBLE);
						} else {
							v.setVisibility(View.GONE);
						}
					}
				} else {
					v.setVisibility(View.INVISIBLE);
				}

				
				// The tag is what onImageRetreived searches for with findViewWithTag, so the icon
				// lands on the row that requested it.
				convertView.setTag(row.entry.id);
				return convertView;
			}
			
			// Radio rows skip setSelectedItemState, so they never show the selection highlight;
			// the listener is handed the bound view each time the row is bound, including recycled
			// views.
			private View getRadioView(View convertView, MenuRow row) {
				if (convertView == null) convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_RADIO, null);
				//Low-memory mode paints a flat color instead of the background state drawable
				if(USE_LOW_MEMORY){
					convertView.setBackgroundColor(context.getResources().getColor(RESOURCE_ID_ITEM_BG_COLOR));
				}else{
					convertView.setBackgroundResource(RESOURCE_ID_ITEM_BG_STATE);
				}
				
				format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);
				ImageView v = (ImageView) convertView.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);
				
				if (row.entry.icon_uri.length() > 0) {
					//retrieve icon as image or resource ID
					if (row.entry.web_icon) {
						if (ThumbnailCache.containsImageForUrl(row.entry.icon_uri)) {
							format.formatImageView(v, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri));
						} else {
							ThumbnailCache.retreiveImage(null, row.entry.icon_uri, SideNavigationMenu.this, row.entry);
						}
					} else {
						Bitmap b = ResourceCache.retrieveBitmapResource(context, row.entry.icon_uri);
						if (b != null) {
							v.setImageBitmap(b);
							v.setVisibility(View.VISIBLE);
						} else {
							v.setVisibility(View.GONE);
						}
					}
				} else {
					v.setVisibility(View.INVISIBLE);
				}
				convertView.setTag(row.entry.id);
				if(listener != null) listener.navigationViewProvided(row.entry, convertView);
				return convertView;
			}
			
			// Both link buttons are tagged with the config link text, which onClick looks up in
			// link_map; the background drawable goes on the inner view, not on the row.
			private View getHeaderLinksView(View convertView, MenuRow row) {
				if (convertView == null) convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS, null);

				NavigationSideMenuEntry entry = (NavigationSideMenuEntry) row.entry;
				if (entry.bg_uri.length() > 0) {
					View v = convertView.findViewById(RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_0);
					v.setBackgroundResource(ResourceCache.retrieveDrawableResourceId(context, entry.bg_uri));
				}

				View l1 = convertView.findViewById(RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_1);
				l1.setOnClickListener((OnClickListener)SideNavigationMenu.this);
				l1.setTag(link1);
				link_buttons.add(l1);

				View l2 = convertView.findViewById(RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_2);
				l2.setOnClickListener((OnClickListener)SideNavigationMenu.this);
				l2.setTag(link2);
				link_buttons.add(l2);

				convertView.setTag(row.entry.id);
				return convertView;
			}
			
			private View getSponsorView(View convertView, MenuRow row) {
				DLog.v("in getSponsorView");
				if (convertView == null) convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_SPONSOR, null);

				// With no URL, whatever image the sponsor layout already contains is shown
				// unchanged.
				if(sponsorLogoUrl != null && sponsorLogoUrl.length() > 0){
					
					DLog.v("Sponsor logo url = " + sponsorLogoUrl);
					
					ImageView iv = (ImageView) convertView.findViewById(RESOURCE_ID_SPONSOR_LOGO_VIEW);
					if(ImageCache.containsImageForUrl(sponsorLogoUrl)){
						DLog.v("ImageCache contains sponsorLogoUrl");
						format.formatImageView(iv, ImageCache.cachedImageForUrl(sponsorLogoUrl));
						iv.setVisibility(View.VISIBLE);
					}else{
						DLog.v("Downloading sponsorLogoUrl");
						// The row type name is passed as the request object and also set as the
						// row tag below, which lets onImageRetreived find this view.
						ImageCache.retreiveImage(null, sponsorLogoUrl, SideNavigationMenu.this, row.row_type.name());
					}
				}else{
					DLog.v("logo built into layout file");
				}

				convertView.setTag(row.row_type.name());
				// Visibility is applied on every bind, so updateSponsorLogo takes effect once
				// invalidateViews rebinds the rows.
				convertView.setVisibility(showSponsorLogo ? View.VISIBLE : View.GONE);
				return convertView;
			}
			
			// The logo row is fixed layout with no data bound and no tag, so image callbacks never
			// target it.
			private View getLogoView(View convertView, MenuRow row) {
				if (convertView == null) convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_LOGO, null);

				return convertView;
			}
			

			// Header icons come only from resources, and a missing or empty icon is GONE, unlike
			// item rows, which use INVISIBLE for an empty icon.
			private View getHeaderView(View convertView, MenuRow row) {
				if (convertView == null) convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_HEADER, null);

				NavigationSideMenuEntry entry = (NavigationSideMenuEntry) row.entry;
				if (entry.bg_uri.length() > 0) {
					convertView.setBackgroundResource(ResourceCache.retrieveDrawableResourceId(context, entry.bg_uri));
				}
				
				format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_HEADER_LABEL, row.entry.name);
				ImageView v = (ImageView) convertView.findViewById(RESOURCE_ID_MENU_LIST_HEADER_IMAGE);

				if (row.entry.icon_uri.length() > 0) {
					Bitmap b = ResourceCache.retrieveBitmapResource(context, row.entry.icon_uri);
					if (b != null) {
						v.setImageBitmap(b);
						v.setVisibility(View.VISIBLE);
					} else {
						v.setVisibility(View.GONE);
					}
				} else {
					v.setVisibility(View.GONE);
				}

				convertView.setTag(row.entry.id);
				return convertView;
			}
			
			// Used for BLANK and DIVIDER entries; the name is still written into the header label
			// id, and any image view is hidden.
			private View getDividerView(View convertView, MenuRow row) {
				if (convertView == null) convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER, null);

				NavigationSideMenuEntry entry = (NavigationSideMenuEntry) row.entry;
				if (entry.bg_uri.length() > 0) {
					convertView.setBackgroundResource(ResourceCache.retrieveDrawableResourceId(context, entry.bg_uri));
				}
				
				format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_HEADER_LABEL, row.entry.name);
				ImageView v = (ImageView) convertView.findViewById(RESOURCE_ID_MENU_LIST_HEADER_IMAGE);

				//Dividers do not have images; do not display 
				if(v != null){
					v.setVisibility(View.GONE);
				}
				convertView.setTag(row.entry.id);
				return convertView;
			}
			
			@Override
			public boolean isEnabled(int position) {
				MenuRow row = itemAtIndex(position);
				return (row.row_type != RowType.DIVIDER);
			}
			
			@Override
			public int getViewTypeCount() {
				return RowType.values().length;
			}

			@Override
			public int getItemViewType(MenuRow row) {
				return row.row_type.ordinal();
			}
		};

		list.setAdapter(listAdapter);
		list.invalidateViews();
	}
	
	/**
	 * The drawable path runs only when low-memory mode is off and no selected colour is
	 * configured; otherwise the row background becomes the selected or the unselected colour, for
	 * example the selected colour when select is true.
	 */
	private void setSelectedItemState(Context context, boolean select, TextView tv, ImageView iv, View convertView){
		if(!USE_LOW_MEMORY && RESOURCE_ID_ITEM_SELECTED_COLOR == 0){ 
			convertView.setBackgroundResource(select ? RESOURCE_ID_ITEM_BG_SELECTED : RESOURCE_ID_ITEM_BG_STATE);
		}else{
			int color = context.getResources().getColor(RESOURCE_ID_ITEM_SELECTED_COLOR);
			int unsel = context.getResources().getColor(RESOURCE_ID_ITEM_BG_COLOR);
			convertView.setBackgroundColor(select ? color : unsel);
		}
		
		if(tv != null){
			tv.setSelected(select);
		}

		if(RESOURCE_ID_TEXT_COLOR != 0 && RESOURCE_ID_TEXT_COLOR_SEL != 0){
			int color = context.getResources().getColor(RESOURCE_ID_TEXT_COLOR_SEL);
			int unsel = context.getResources().getColor(RESOURCE_ID_TEXT_COLOR);
			
			if(iv != null){
				iv.setColorFilter(select ? color : unsel);
			}
		}
	
	}

	/**
	 * Looks up the label and icon by the item ids; onItemClick uses it to highlight the clicked
	 * view at once, before invalidateViews rebinds every row.
	 */
	private void setSelectedItemState(Context context, boolean select, View convertView){
		TextView tv = (TextView) convertView.findViewById(RESOURCE_ID_MENU_LIST_ITEM_LABEL);
		ImageView iv =(ImageView) convertView.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);
		setSelectedItemState(context, select, tv, iv, convertView);
	}
	
	/**
	 * The value is compared with entry.position, and invalidateViews rebinds the rows so the
	 * highlight moves.
	 */
	public void setPosition(int position){
		currentMenuItemPos = position;
		list.invalidateViews();
	}
	
	public int getPosition(){
		return currentMenuItemPos;
	}
	
	/**
	 * The flag is static, so it affects every instance; it is applied on rebind and again when a
	 * sponsor image arrives.
	 */
	public void updateSponsorLogo(boolean show){
		showSponsorLogo = show;
		list.invalidateViews();
	}
	
	@Override
	public void onImageRetreived(String url, final Bitmap b, Object object) {
		View row;
		int res_id;
		// getHandler returns null when the view is not attached, and in that case the image is
		// dropped rather than applied.
		final Handler handler = getHandler();
		
		if (list == null)
			return;
		if (object instanceof String) {
			String tag = (String) object;

			if (tag == null || tag.length() == 0) {
				return;
			}

			try {
				row = list.findViewWithTag(tag);

				if (tag == RowType.SPONSOR.name()) {
					res_id = RESOURCE_ID_SPONSOR_LOGO_VIEW;
				} else {
					res_id = 0;
				}
			} catch (NullPointerException e) {
				DLog.e("Error retrieving image: " + url, e);
				return;
			}
		} else if (object instanceof NavigationMenuEntry) {
			try {
				NavigationMenuEntry entry = (NavigationMenuEntry) object;
				if (entry == null || list == null || entry.id == null) {
					res_id = 0;
					row = null;
				} else {
					row = list.findViewWithTag(entry.id);
					res_id = RESOURCE_ID_MENU_LIST_ITEM_ICON;
				}
			} catch (NullPointerException e) {
				DLog.e("NPE while setting menu resource ID", e);
				res_id = 0;
				row = null;
			}
		} else {
			row = null;
			res_id = 0;
		}

		if (row != null && b != null && res_id != 0) {
			final View rowView = row;
			final int res = res_id;
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The sponsor view's visibility is applied again from showSponsorLogo so a
						// logo hidden earlier stays hidden after the download.
						View v = format.formatImageView(rowView, res, b, true);
						if(v != null){
							if(res == RESOURCE_ID_SPONSOR_LOGO_VIEW){
								DLog.v("Market", "SHOWING MENU LOGO in onImageRetrieved: " + showSponsorLogo);
								v.setVisibility(showSponsorLogo ? View.VISIBLE : View.GONE);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Clicks are ignored unless the button listener reports an open menu. Radio entries notify the
	 * listener but leave the highlighted position unchanged. Rows without an entry (logo, sponsor)
	 * do nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		final MenuRow row = listAdapter.itemAtIndex(position);
		if(buttonListener != null && buttonListener.menuIsOpen()){
		
			NavigationMenuEntry entry = row.entry;
			if(entry != null){
				if(entry.type == EntryType.RADIO){
					//Don't change the position for radio entries
				}else{
					currentMenuItemPos = entry.position;
				}
				setSelectedItemState(context, true, v);
				list.invalidateViews();
				
				DLog.v("Clicked nav menu row and found entry: " + (entry != null));
				
				if(entry != null && listener != null) listener.navigationItemClicked(entry);
			}
		}
	}

	/**
	 * Link texts with no matching entry return without scrolling; setSelection is used where
	 * smoothScrollToPosition is missing on the running platform.
	 */
	public void onClick(View v) {
		if (link_buttons.contains(v)) {
			String link_key = (String) v.getTag();
			Integer pos = link_map.get(link_key);
			if (pos == null) return;
			int rowPos = pos + (teamLogoEnabled ? 1 : 0);
			try {
				// The offset skips the single LOGO row placed before the entries when teamLogoEnabled
				// is set. For example, the entry at index 2 then sits in row 3.
				list.smoothScrollToPosition(rowPos);
			} catch (NoSuchMethodError e) {
				list.setSelection(rowPos);
			}
		}
	}

}
