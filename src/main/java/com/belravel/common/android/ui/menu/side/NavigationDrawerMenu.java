/*
 * Builds a side drawer menu inside a ListView from an XML menu config. loadEntries parses the
 * config into entries: it uses a string cached in shared preferences when the network config flag
 * is on, and otherwise the bundled raw resource. populateEntries turns those entries into typed
 * rows and an adapter that draws each row type. Web icons and the sponsor logo are fetched through
 * ThumbnailCache or ImageCache with this object as listener. onImageRetreived finds the row view
 * by its tag and posts the bitmap through the list's Handler. The highlighted item lives in a
 * static field shared by every instance, and clicks update it, redraw the list and notify the
 * listener.
 */
package com.belravel.common.android.ui.menu.side;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.ui.menu.NavigationSideMenuEntry;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerMenu implements View.OnClickListener, AdapterView.OnItemClickListener , ImageCache.ImageCacheListener
{
    public final static String PREFS_FILE = SideNavigationMenu.PREFS_FILE;
	public final static String PREFS_MENU_CONFIG = SideNavigationMenu.PREFS_MENU_CONFIG;
	/**
	 * Static, so it is shared by every instance. It holds an entry's position value, not a list
	 * row index, and the item rows compare against it when choosing a background.
	 */
	private static int currentMenuItemPos = 0;
	
	/**
	 * These resource ids must be assigned before the constructor runs, because the constructor
	 * loads and populates at once; an unassigned id stays 0.
	 */
	public static int RESOURCE_ID_CONFIG_FILE, RESOURCE_ID_LIST, RESOURCE_ID_LAYOUT_MENU, RESOURCE_ID_LAYOUT_MENU_LIST_ITEM;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_HEADER, RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER, RESOURCE_ID_LAYOUT_MENU_LIST_SPONSOR, RESOURCE_ID_LAYOUT_MENU_LIST_LOGO;
	public static int RESOURCE_ID_MENU_LIST_ITEM_LABEL, RESOURCE_ID_MENU_LIST_ITEM_ICON, RESOURCE_ID_MENU_LIST_HEADER_IMAGE, RESOURCE_ID_MENU_LIST_HEADER_LABEL;
	public static int RESOURCE_ID_MENU_LIST_HEADER_LINKS_IMAGE;
	public static int RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS, RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_0, RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_1, RESOURCE_ID_LAYOUT_MENU_LIST_HEADER_LINKS_2;
	public static int RESOURCE_ID_MENU_LIST_HEADER_BG, RESOURCE_ID_ITEM_BG_STATE, RESOURCE_ID_ITEM_BG_SELECTED;

	/* sponsor */
	public static int RESOURCE_ID_SPONSOR_LOGO_VIEW, RESOURCE_ID_SPONSOR_LOGO_IMAGE;
	
	private ViewFormatter format;
	private NavigationDrawerListener listener;
	private Context context;
	private ListView list;
	private ArrayList<NavigationSideMenuEntry> entries;
	private ArrayListAdapter<MenuRow> listAdapter;
	private boolean sponsorLogoEnabled;
	private String sponsorLogoUrl;
	private boolean teamLogoEnabled;

	/**
	 * The steps run in a fixed order: the item click listener is attached first, then the entries
	 * are parsed, then the adapter is built and set on the list.
	 */
	public NavigationDrawerMenu(Context context, ListView listview, NavigationDrawerListener l)
	{
		this.context = context;
		this.list = listview;
		this.listener = l;
		format = new ViewFormatter();
		listview.setOnItemClickListener(this);
		loadEntries();
		populateEntries();
	}

	public boolean isSponsorEnabled() {
		return sponsorLogoEnabled;
	}

	@Override
	public void onClick(View v) 
	{
	
	}
    
    private void loadEntries()
    {
    	Node node;
    
        if(YinzMenuActivity.NETWORK_MENU_CONFIG) 
        {
            // A cached config string is preferred, and a null string falls back to the bundled raw
            // resource given by RESOURCE_ID_CONFIG_FILE.
            String menu = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_MENU_CONFIG, null);
            if(menu == null) 
            {
                node = NodeFactory.nodeFromRawXmlResource(context, RESOURCE_ID_CONFIG_FILE);
            } 
            else 
            {
                node = NodeFactory.nodeFromString(menu);
            }
        } 
        else
        {
            node = NodeFactory.nodeFromRawXmlResource(context, RESOURCE_ID_CONFIG_FILE);
        }

		sponsorLogoEnabled = node.getBooleanChildWithName("SponsorLogoEnabled");
		// The sponsor URL is read from the Url attribute of the same SponsorLogoEnabled element
		// that supplies the enabled flag.
		sponsorLogoUrl = node.getChildWithName("SponsorLogoEnabled").getAttributeWithName("Url");
		teamLogoEnabled = node.getBooleanChildWithName("TeamLogoEnabled");
	
        entries = new ArrayList<NavigationSideMenuEntry>();
        int i = 0;
        
        //add menu items
        List<Node> items = node.getChildrenWithName("Item");
        for(Node n : items) 
        {
            // Each entry receives its index among the Item children as a string. For example, the
            // third Item gets "2".
            NavigationSideMenuEntry entry = new NavigationSideMenuEntry(n, String.valueOf(i));
            entries.add(entry);
            i++;
        }
    }
    public void populateEntries()
    {
    	// Rows are added in this order: an optional logo row, then the entries in config order,
    	// then an optional sponsor row. With a team logo and three items, the first item sits at
    	// list position 1, so list positions and entry indexes can differ.
    	ArrayList<MenuRow> rows = new ArrayList<MenuRow>();

		/* add logo row */
		if(teamLogoEnabled) {
			rows.add(new MenuRow(MenuRow.RowType.LOGO));
		}

		/* add menu items */
		for (int i = 0; i < entries.size(); i++) {
            NavigationSideMenuEntry entry = entries.get(i);
			if (entry.is_header) {
				rows.add(new MenuRow(entry, MenuRow.RowType.HEADER));
			}
			else if(entry.type == NavigationMenuEntry.EntryType.BLANK) {
				rows.add(new MenuRow(entry, MenuRow.RowType.DIVIDER));
			}

			else {
				rows.add(new MenuRow(entry, MenuRow.RowType.ITEM));
			}
		}

		/* add sponsor row */
		if (sponsorLogoEnabled) {
			rows.add(new MenuRow(MenuRow.RowType.SPONSOR));
		}

    	// The inflate field and itemAtIndex used below come from the ArrayListAdapter base class.
    	listAdapter = new ArrayListAdapter<MenuRow>(context, rows)
    	{
    		@Override
    		protected View getView(View convertView, MenuRow row, int position)
    		{
    			View view;
    			if (row.row_type == MenuRow.RowType.HEADER) {
    				view = getHeaderView(convertView, row);
				}
				else if(row.row_type == MenuRow.RowType.DIVIDER){
    				view = getDividerView(convertView, row);
				}
				else if (row.row_type == MenuRow.RowType.SPONSOR) {
					view = getSponsorView(convertView, row);
				}
				else if (row.row_type == MenuRow.RowType.LOGO) {
					view = getLogoView(convertView, row);
				}
				else {
					view = getItemView(convertView, row);
				}
    			return view;
    		}
    		// Recycled views keep whatever state was set on them before, so every branch below
    		// sets the background, icon visibility and label again.
    		private View getItemView(View convertView, MenuRow row)
    		{
    			if (convertView == null)
    				convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM, null);

    			if(row.entry.position == currentMenuItemPos)
    			{
    				convertView.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
    			}
    			else {
    				convertView.setBackgroundResource(RESOURCE_ID_ITEM_BG_STATE);
    			}
    			// A SUBSCRIBE entry shows alt_name instead of name while the static subscriber
    			// flag is true.
    			if ((row.entry.type == NavigationMenuEntry.EntryType.SUBSCRIBE) && SideMenuButtonClickListener.subscriber)
    				format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.alt_name);
    			else {
					format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);
				}

				/* set icon */
				ImageView v = (ImageView) convertView.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);
				// An empty icon_uri hides the icon with INVISIBLE, so the label keeps its indent.
				// Header and divider rows use GONE instead.
				if(row.entry.icon_uri.length()>0)
				{
					/* Set icon from resource */
					if(!row.entry.web_icon) {
						Bitmap bitmap = ResourceCache.retrieveBitmapResource(context, row.entry.icon_uri);
						if (bitmap != null) {
							v.setImageBitmap(bitmap);
							v.setVisibility(View.VISIBLE);
						} else {
							v.setVisibility(View.GONE);
						}
					}

					/* Set icon from a url */
					else {
						/* If thumbnail already in cache, set it */
						if(ThumbnailCache.containsImageForUrl(row.entry.icon_uri)) {
							format.formatImageView(v, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri));
						}

						/* If thumbnail needs to be retrieved */
						else {
							// On a cache miss the fetch runs asynchronously, and the icon stays as
							// it was until it finishes. The entry is passed as the callback object
							// so onImageRetreived can find this view by its entry.id tag.
							ThumbnailCache.retreiveImage(null, row.entry.icon_uri, NavigationDrawerMenu.this, row.entry);
						}
					}
    			}
    			else {
					v.setVisibility(View.INVISIBLE);
				}

    			if ((row.entry.type == NavigationMenuEntry.EntryType.SUBSCRIBE) && SideMenuButtonClickListener.subscriber)
    				format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.alt_name);
    			else {
					format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);
				}

				// This tag is the key that onImageRetreived uses with findViewWithTag to reach the
				// row once a web icon arrives.
				convertView.setTag(row.entry.id);

    			return convertView;
    		}

			private View getSponsorView(View convertView, MenuRow row) {
				if (convertView == null)
					convertView = inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_SPONSOR, null);
				// The sponsor image stays hidden until the logo is in ImageCache. After that,
				// showSponsorLogo decides whether it is visible.
				if (sponsorLogoUrl != null && sponsorLogoUrl.length() > 0) {
					// use cached image if we have it, otherwise retrieve it
					ImageView iv = (ImageView)convertView.findViewById(RESOURCE_ID_SPONSOR_LOGO_VIEW);
					if (ImageCache.containsImageForUrl(sponsorLogoUrl)) {
						iv.setImageBitmap(ImageCache.cachedImageForUrl(sponsorLogoUrl));
						iv.setVisibility(showSponsorLogo() ? View.VISIBLE : View.GONE);
					}
					else {
						// images aren't cached unless previously requested, so request to set up deferred loading
						iv.setVisibility(View.GONE);
						ImageCache.retreiveImage(null, sponsorLogoUrl, NavigationDrawerMenu.this, row);
					}


				}
				// The tag is the row type name, "SPONSOR". onImageRetreived looks the sponsor row
				// up by this same string.
				convertView.setTag(row.row_type.name());
				return convertView;
			}

    		private View getLogoView(View convertView, MenuRow row) {
				if(convertView==null) {
					convertView = (View)inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_LOGO, null);
				}
				return convertView;
			}
    		
    		private View getHeaderView(View convertView, MenuRow row)
            {
    			if (convertView == null)
    				convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_HEADER, null);

                NavigationSideMenuEntry entry = (NavigationSideMenuEntry)row.entry;
                
                // bg_uri names a drawable that ResourceCache resolves to a resource id. An empty
                // bg_uri leaves the background unchanged.
                if(entry.bg_uri.length()>0)
                {
                	convertView.setBackgroundResource(ResourceCache.retrieveDrawableResourceId(context, entry.bg_uri));
                }

                format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_HEADER_LABEL, row.entry.name);
                
                ImageView v = (ImageView) convertView.findViewById(RESOURCE_ID_MENU_LIST_HEADER_IMAGE);
                if(row.entry.icon_uri.length()>0)
                {
            		Bitmap bitmap = ResourceCache.retrieveBitmapResource(context, row.entry.icon_uri);
        			if(bitmap!=null)
        			{
        				v.setImageBitmap(bitmap);
        				v.setVisibility(View.VISIBLE);
        			}
        			else {
        				v.setVisibility(View.GONE);
        			}
        		}
        		else {
        			v.setVisibility(View.GONE);
        		}

				convertView.setTag(row.entry.id);

                return convertView;
            }

			private View getDividerView(View convertView, MenuRow row) {
				if (convertView == null)
					convertView = (View) inflate.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER, null);

				// Divider rows come from BLANK entries. They reuse the header label and header
				// image view ids, but unlike headers they can also load web icons.
				NavigationSideMenuEntry divider_row = (NavigationSideMenuEntry)row.entry;

				if (divider_row.bg_uri.length()>0) {
					convertView.setBackgroundResource(ResourceCache.retrieveDrawableResourceId(context, divider_row.bg_uri));
				}

				format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_HEADER_LABEL, row.entry.name);

				ImageView v = (ImageView) convertView.findViewById(RESOURCE_ID_MENU_LIST_HEADER_IMAGE);
				if (row.entry.icon_uri.length()>0) {
					if(!row.entry.web_icon) {
						Bitmap bitmap = ResourceCache.retrieveBitmapResource(context, row.entry.icon_uri);
						if (bitmap != null) {
							v.setImageBitmap(bitmap);
							v.setVisibility(View.VISIBLE);
						} else {
							v.setVisibility(View.GONE);
						}
					}
					else if (ThumbnailCache.containsImageForUrl(row.entry.icon_uri)) {
						format.formatImageView(v, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri));
					}
					else {
						ThumbnailCache.retreiveImage(null, row.entry.icon_uri, NavigationDrawerMenu.this, row.entry);
					}
				}
				else {
					v.setVisibility(View.GONE);
				}

				convertView.setTag(row.entry.id);
				return convertView;
			}

    		// Only ITEM rows can be clicked. Logo, header, divider and sponsor rows are disabled,
    		// so onItemClick only receives rows that carry an entry.
    		@Override
    		public boolean isEnabled(int position)
    		{
    			MenuRow row = itemAtIndex(position);
    			return row.row_type == MenuRow.RowType.ITEM;
    		}

			@Override
			public int getViewTypeCount() {
				// Each RowType has its own view type, given by its ordinal, so a recycled
				// convertView always comes from the same layout as the row being drawn.
				return MenuRow.RowType.values().length;
			}

			@Override
			public int getItemViewType(MenuRow row) {
				return row.row_type.ordinal();
			}
    	};
        list.setAdapter(listAdapter);

        list.invalidateViews();
    }

	/** check to see if sponsor logo should be shown */
	private boolean showSponsorLogo() {
		// The logo is shown when the sponsor logo is enabled and either the in-market restriction
		// is off or BaseConfig.inMarket() is true.
		return (sponsorLogoEnabled && (!BaseConfig.IN_MARKET_SPONSOR || BaseConfig.inMarket()));
	}

	@Override
	public void onImageRetreived(String url, final Bitmap image, Object object)
	{
		View row = null;
		Handler h = list.getHandler();
		final Bitmap bitmap = image;
		int res_id = 0;
		boolean isSponsor = false;
		if (object instanceof MenuRow) {
			MenuRow menu_row = (MenuRow)object;
			try {
				// findViewWithTag searches only the views currently attached to the list. A row
				// that has scrolled out of view yields null, and the method then returns early.
				row = list.findViewWithTag(menu_row.row_type.name());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			// Only the sponsor row sets res_id. Any other MenuRow leaves it at 0, which the guard
			// below rejects.
			if (menu_row.row_type.name() == MenuRow.RowType.SPONSOR.name()) {
				res_id = RESOURCE_ID_SPONSOR_LOGO_VIEW;
				isSponsor = true;
			}
		}
		else {
			NavigationSideMenuEntry entry = (NavigationSideMenuEntry)object;
			try {
				row = list.findViewWithTag(entry.id);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			// A non-header BLANK entry is drawn as a divider, whose image uses the header image
			// id. Every other entry uses the item icon id.
			res_id = (!entry.is_header && entry.type == NavigationMenuEntry.EntryType.BLANK) ? RESOURCE_ID_MENU_LIST_HEADER_IMAGE : RESOURCE_ID_MENU_LIST_ITEM_ICON;
		}

		final int i = res_id;
		final View menu_row = row;

		if(menu_row==null || bitmap==null || i==0)
			return;

		// If the list is detached, its Handler is null and nothing is drawn. For the sponsor logo,
		// the image is set first and visibility is applied afterwards in a second posted Runnable.
		if (isSponsor) {
			if(h != null)
			{
				h.post(new Runnable()
				{
					public void run()
					{
						ImageView iv = format.formatImageView(menu_row, i, bitmap, false);
						updateSponsorLogo(iv);
					}
				});
			}
		}
		else {
			if(h != null)
			{
				h.post(new Runnable()
				{
					public void run()
					{
						format.formatImageView(menu_row, i, bitmap, true);
					}
				});
			}
		}
	}

	/**
	 * This posts to the list's Handler a second time, so the visibility change runs after the
	 * image has been set.
	 */
	private void updateSponsorLogo(final ImageView v) {
		list.getHandler().post(new Runnable()
		{
			public void run()
			{
				if (v != null) {
					v.setVisibility(showSponsorLogo() ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// position is the list row index, which includes the logo row when one is present. The
		// stored selection is the entry's own position value.
		MenuRow row = listAdapter.itemAtIndex(position);
		NavigationMenuEntry entry =  row.entry;
        currentMenuItemPos = entry.position;
        // The list is redrawn so the item backgrounds pick up the new selection.
        list.invalidateViews();
		DLog.v("Clicked nav menu row and found entry: " + (entry != null));
    	if(entry!=null && listener!=null)
        	listener.navigationItemClicked(entry, position);
	}
	
	/**
	 * The argument is compared against entry.position, not against a list row index.
	 */
	public void setPosition(int i){
		currentMenuItemPos = i;
		list.invalidateViews();
	}
	public int getPosition(){
		return currentMenuItemPos;
	}

    /**
     * LOGO and SPONSOR rows are built without an entry, so their entry is null. The enum order
     * fixes the values that getItemViewType returns.
     */
    public static class MenuRow {
		public String heading;
		public NavigationMenuEntry entry;
		public enum RowType {LOGO,ITEM,HEADER,DIVIDER,SPONSOR};
        public RowType row_type;

        public MenuRow(NavigationMenuEntry t, RowType row_type) {
            this.entry = t;
            this.row_type = row_type;
        }
		public MenuRow(RowType row_type) {
			this.row_type = row_type;
		}
    }
    
    public static interface NavigationDrawerListener
	{
		public void navigationItemClicked(NavigationMenuEntry menuEntry, int menu_position);
	}
    public void invalidateMenu(){
    	list.invalidateViews();
    }
}
