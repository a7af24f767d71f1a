/*
 * Builds a side navigation menu as an expandable list from an XML node tree, read either from a
 * menu config string saved in shared preferences or from a raw XML resource. loadEntries parses
 * the items and links, and populateEntries turns the entries into typed rows and binds them to the
 * inner adapter, so it needs the entries from loadEntries and the list from loadViews. The adapter
 * picks a layout for each row type and highlights the row whose entry position equals
 * currentMenuItemPos. Clicks act only while the button listener reports the menu open: leaf rows
 * move the highlight and notify the navigation listener, and parent rows expand, with the open
 * group kept in static fields so a rebuilt menu can re-expand it. Icons missing from the caches
 * are fetched asynchronously, and onImageRetreived finds the row by its tag and posts the bitmap
 * to the view's handler.
 */
package com.belravel.common.android.ui.menu.side;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.menu.NavigationMenu;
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
import java.util.HashMap;
import java.util.List;

/**
 * View for displaying a navigation menu
 * Uses nodes from the config file
 * Clicks on the list's rows call navigationItemClicked() in this menu's
 * NavigationMenuListener
 *
 */
public class ExpandableNavigationMenu extends SideNavigationMenu implements View.OnClickListener, ImageCache.ImageCacheListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
{
	private View menu;
	/**
	 * Static, so it is shared by every menu instance; loadEntries resets it to "" and then stores
	 * the id of the last item flagged as default launch.
	 */
	private static String default_launch_id = "";
	/**
	 * Group position of the open parent row, or -1 when none; being static it outlives the view,
	 * so populateEntries can restore the expansion.
	 */
	private static int expandedMenuPos = -1;
	/**
	 * Entry id of the last parent row the user expanded; populateEntries matches rows against it
	 * because group positions can change between rebuilds.
	 */
	private static String expandedMenuId = null;

	private ExpandableListView list;
	private NavigationMenu.NavigationMenuListener listener;
	private ExpandableListAdapter listAdapter;
	private LayoutInflater inflater;
	private ViewFormatter format;
	private boolean sponsorLogoEnabled, teamLogoEnabled;
	private String sponsorLogoUrl;

	private ArrayList<NavigationSideMenuEntry> entries;
	private ArrayList<ExpandableMenuRow> rows;
	/**
	 * Maps a link button's tag to a list position; onClick scrolls to that position plus one.
	 */
	private HashMap<String, Integer> link_map;
	private ArrayList<View> link_buttons;
	private String link1, link2;
	/**
	 * Static and "0" by default; loadEntries overwrites it with the id of the last item flagged as
	 * stack root, and keeps the previous value if no item is flagged.
	 */
	private static String ROOT_ID = "0";
	private SideMenuButtonClickListener buttonListener;

	private static final int[] EMPTY_STATE_SET = new int[]{
		android.R.attr.state_empty
	};
	private static final int[] GROUP_EXPANDED_STATE_SET = new int[]{
		android.R.attr.state_expanded, android.R.attr.state_selected
	};
	private static final int[][] GROUP_STATE_SETS = new int[][]{
		EMPTY_STATE_SET, // 0
		GROUP_EXPANDED_STATE_SET     // 1
  	};


	// XML resource IDs
	// These should be defined in the configuration library for the app
	static public int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_CHILD = 0;
	/**
	 * Zero until the app's configuration assigns them; the adapter inflates these layouts and sets
	 * these backgrounds, so they must be set before the list is first drawn.
	 */
	static public int RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_PARENT = 0;
	static public int RESOURCE_ID_ITEM_EXPAND_ICON = 0;

	static public int RESOURCE_ID_ITEM_PARENT_BG_STATE = 0;
	static public int RESOURCE_ID_ITEM_CHILD_BG_STATE = 0;
	static public int RESOURCE_ID_ITEM_PARENT_BG_EXPANDED = 0;

	static public int RESOURCE_ID_EXPAND_ICON_COLLAPSED = 0;
	static public int RESOURCE_ID_EXPAND_ICON_EXPANDED = 0;


	public ExpandableNavigationMenu(Context context)
	{
		this(context, null, 0);
	}

	public ExpandableNavigationMenu(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * The inflater and formatter are created here because the inner adapter uses both for every
	 * row it binds.
	 */
	public ExpandableNavigationMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		format = new ViewFormatter();
	}

	@Override
	public void setMenuButtonListener(SideMenuButtonClickListener l)
	{
		buttonListener = l;
	}

	/**
	 * Returns "" until loadEntries meets an item flagged as default launch.
	 */
	public static String getDefaultLaunchId()
	{
		return default_launch_id;
	}

	@Override
	public void setListener(NavigationMenu.NavigationMenuListener listener)
	{
		this.listener = listener;
	}

	public static String getNavigationRootId()
	{
		return ROOT_ID;
	}

	@Override
	protected void loadEntries() 
	{
		// With network menu config on, a config string saved in shared preferences is preferred;
		// if none was saved, or the flag is off, the raw XML resource is parsed instead.
		Node node = null;
		if (YinzMenuActivity.NETWORK_MENU_CONFIG)
		{
			String menuConfig = getContext().getSharedPreferences("Navigation Menu Prefs File", 0)
					.getString("Navigation Menu Prefs Menu Config", null);

			if (menuConfig == null)
			{
				node = NodeFactory.nodeFromRawXmlResource(getContext(), RESOURCE_ID_CONFIG_FILE);
			}
			else
			{
				node = NodeFactory.nodeFromString(menuConfig);
			}

		}
		else
		{
			node = NodeFactory.nodeFromRawXmlResource(getContext(), RESOURCE_ID_CONFIG_FILE);
		}

		// The config must contain SponsorLogoEnabled and Links children, because the results of
		// these lookups are dereferenced without null checks.
		sponsorLogoEnabled = node.getBooleanChildWithName("SponsorLogoEnabled");
		sponsorLogoUrl = node.getChildWithName("SponsorLogoEnabled").getAttributeWithName("Url");
		teamLogoEnabled = node.getBooleanChildWithName("TeamLogoEnabled");

		entries = new ArrayList<NavigationSideMenuEntry>();
		// Each Item's zero-based index is passed to the entry as a string, so the third Item gets
		// "2".
		int i = 0;
		default_launch_id = "";

		for (Node n : node.getChildrenWithName("Item"))
		{
			NavigationSideMenuEntry entry = new NavigationSideMenuEntry(n, String.valueOf(i));

			// When several items carry the same flag, the last one read wins, for both the launch
			// id and the root id.
			if (entry.is_default_launch)
				default_launch_id = entry.id;

			if (entry.is_stack_root)
				ROOT_ID = entry.id;

			entries.add(entry);
			i++;
		}

		Node links = node.getChildWithName("Links");
		link1 = links.getTextForChild("Link1");
		link2 = links.getTextForChild("Link2");
	}


	@Override
	protected void loadViews() 
	{
		// The inflated layout must hold an ExpandableListView under RESOURCE_ID_LIST, since the
		// result is cast to that type.
		menu = inflate(getContext(), RESOURCE_ID_LAYOUT_MENU, null);
		super.addView(menu);
		list = (ExpandableListView)menu.findViewById(RESOURCE_ID_LIST);

		link_buttons = new ArrayList<View>();
		link_map = new HashMap<String, Integer>();
	}


	@Override
	protected void populateEntries() 
	{
		// Rows are rebuilt from scratch, with an optional logo row first, one row per entry, and
		// an optional sponsor row last. With the logo on, entry 0 becomes group 1, so group
		// positions are not entry indexes.
		rows = new ArrayList<ExpandableMenuRow>();
		int i;
	
		if(teamLogoEnabled)
			rows.add(new ExpandableMenuRow(ExpandableMenuRow.ExpandableRowType.LOGO));
		
		for (i = 0; i < entries.size(); i++)
		{
			NavigationSideMenuEntry entry = entries.get(i);
			// Dividers win over children; any other entry becomes a PARENT row if it has children
			// and an ITEM row otherwise.
			if (entry.type == NavigationMenuEntry.EntryType.DIVIDER)
				rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.DIVIDER));
			else if (!entry.has_children)
				rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.ITEM));
			else
				rows.add(new ExpandableMenuRow(entry, ExpandableMenuRow.ExpandableRowType.PARENT));
		}

		if (sponsorLogoEnabled)
		{
			// The sponsor row is added when in-market sponsorship is off, or when it is on and
			// inMarket() reports true.
			if (!BaseConfig.IN_MARKET_SPONSOR || BaseConfig.inMarket())
			{
				DLog.v("SPONSOR", "Adding sponsor row");
				rows.add(new ExpandableMenuRow(ExpandableMenuRow.ExpandableRowType.SPONSOR));
			}
		}

		// The click listeners are wired before the adapter is set, so the first rows drawn already
		// route their clicks here.
		listAdapter = new ExpandableListAdapter(getContext(), rows);
		list.setOnChildClickListener(this);
		list.setOnGroupClickListener(this);
		list.setAdapter(listAdapter);

		//if we haven't expanded a menu yet in a consolidated activity, expandedMenuPos
		//will be set to -1; otherwise, re-expand the menu that was open before
		if(expandedMenuPos != -1)
		{
			// The open group is found again by its entry id, since group positions count every
			// row and may differ from when it was saved.
			expandedMenuPos = -1;
			// If several parent rows share the saved id, the last one is expanded; if none
			// matches, expandedMenuPos stays -1 and nothing opens.
			for (i = 0; i < rows.size(); i++)
				if (rows.get(i).row_type == ExpandableMenuRow.ExpandableRowType.PARENT && expandedMenuId != null && expandedMenuId.equals(rows.get(i).entry.id))
					expandedMenuPos = i;
			if (expandedMenuPos != -1)
				list.expandGroup(expandedMenuPos);
		}

		// invalidate view to update highlight
        list.invalidateViews();
	}

	@Override
	public void setPosition(int i)
	{
		// Only the stored position changes; invalidating the list makes the adapter re-check every
		// row against it and move the highlight.
		currentMenuItemPos = i;
		list.invalidateViews();
	}

	@Override
	public int getPosition()
	{
		return currentMenuItemPos;
	}
	/**
	 * Rebinding the rows runs getSponsorView again, which draws the sponsor image once it is in
	 * ImageCache.
	 */
	public void updateSponsorLogo(){
		list.invalidateViews();
	}
	
    /**
     * Receives the object given to retreiveImage: an ExpandableMenuRow for the sponsor logo, or a
     * NavigationSideMenuEntry for a row icon. The row is found by the tag its view was given, the
     * row type name or the entry id, so it comes back null when that row is not on screen.
     */
    @Override
    public void onImageRetreived(String remoteUri, final Bitmap b, Object object) 
    {
    	final Handler h = getHandler();
    	View row;
    	int res_id;
    	
    	if(object instanceof ExpandableMenuRow)
    	{
    		ExpandableMenuRow menu_row = (ExpandableMenuRow)object;
    		if(menu_row != null && menu_row.row_type != null)
    		{
    			row = list.findViewWithTag(menu_row.row_type.name());
    			// Only a SPONSOR row gets a target image view; any other row type gets 0 and the
    			// image is dropped below.
    			if(menu_row.row_type.name() == SideNavigationMenu.MenuRow.RowType.SPONSOR.name())
    				res_id = RESOURCE_ID_SPONSOR_LOGO_VIEW;
    			else
    				res_id = 0;
    		}
    		else
    			return;
    	}
    	else
    	{
    		// Any object that is not an ExpandableMenuRow is taken to be an entry and looked up by
    		// its id tag.
    		NavigationSideMenuEntry entry = (NavigationSideMenuEntry)object;
        	row = list.findViewWithTag(entry.id);
        	res_id = RESOURCE_ID_MENU_LIST_ITEM_ICON;
    	}
    	
        // Nothing is drawn when the row is off screen, the bitmap is null or there is no target
        // view.
        if(row != null && b != null && res_id != 0)
        {
        	final View v = row;
	        final int i = res_id;
	        // The bitmap is applied through the view's handler, so the image view is changed on
	        // the UI thread whichever thread delivered the callback.
	        h.post(new Runnable()
				{
					@Override
					public void run()
					{
						format.formatImageView(v, i, b, true);
					}
				});
	    }
    }

	/**
	 * The child is resolved the same way as the adapter's getChild, as the group row's entry's
	 * childEntries at childPosition. It always returns true, so the click is consumed even when
	 * the menu is closed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		//check to make sure the sliding menu is open, i.e. that this view is the
		//top layer of the view stack. If it isn't, we shouldn't proceed to open
		//a new activity.
        if(buttonListener != null && buttonListener.menuIsOpen())
        {
        	//get the corresponding NavigationSideMenuEntry for this row
			ExpandableMenuRow parent_row = (ExpandableMenuRow)listAdapter.getGroup(groupPosition);
        	NavigationSideMenuEntry entry = parent_row.entry.childEntries.get(childPosition);
        	DLog.v("Setting current menu position to: " + entry.position);
        	currentMenuItemPos = entry.position;
        	// The clicked view is highlighted at once; invalidating then redraws the other rows so
        	// the old highlight clears.
        	v.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
            list.invalidateViews();

			if(entry != null && listener != null)
	        	listener.navigationItemClicked(entry);
        }
		return true;
	}

	/**
	 * Returning true consumes the click, while returning false lets ExpandableListView toggle the
	 * group. LOGO and SPONSOR rows have no entry and dividers are skipped, so those clicks are all
	 * consumed.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{
		//check to make sure the sliding menu is open, i.e. that this view is the
		//top layer of the view stack. If it isn't, we shouldn't proceed to open
		//a new activity.
        if(buttonListener != null && buttonListener.menuIsOpen())
        {
        	ExpandableMenuRow row = (ExpandableMenuRow)listAdapter.getGroup(groupPosition);
        	NavigationSideMenuEntry entry = row.entry;
		    if(entry != null && row.row_type != ExpandableMenuRow.ExpandableRowType.DIVIDER)
		    {
			    DLog.v("EXPAND", "Calling on onGroupClick for entry: " + entry.name);
	
			    if(row.row_type == ExpandableMenuRow.ExpandableRowType.ITEM)
			    {
			    	DLog.v("EXPAND", "Found single item, calling singleItemClick and returning");
			    	singleItemClick(v, entry);
			    	return true;
			    }
			    else
			    {
			    	//we need to know which menu was clicked so we can expand it when
					//activity is recreated on a portrait/landscape orientation change
					if (!parent.isGroupExpanded(groupPosition))
					{
						// Checked before the list toggles the group, so a group that is not yet
						// expanded is the one about to open and is recorded; closing an open group
						// clears the record.
						expandedMenuPos = groupPosition;
						expandedMenuId = entry.id;
					}
					else
						expandedMenuPos = -1;
			    	return false;
			    }
		    }
		    else
		    	return true;
		}
        else
        	return true;
	}
	
	/**
	 * Acts only on entries without children. It sets the selection and highlight and then notifies
	 * the navigation listener, the same steps a child click takes.
	 */
	public void singleItemClick(View v, NavigationSideMenuEntry entry)
	{
        if (entry != null && !entry.has_children)
        {
        	DLog.v("Setting current menu position to: " + entry.position);
	       	currentMenuItemPos = entry.position;
	       	v.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
            list.invalidateViews();

			DLog.v("Clicked nav menu row and found entry: " + (entry != null));
	    	if (entry != null && listener != null)
	      	    listener.navigationItemClicked(entry);
        }
	}

	@Override
	public void onClick(View v)
	{
		// Each link button's tag must be a key in link_map, or pos is null and unboxing it throws.
		if (link_buttons.contains(v))
        {
        	String link_key = (String)v.getTag();
        	Integer pos = link_map.get(link_key);
        	try
        	{
        		// Where smoothScrollToPosition does not exist on the platform, the call throws
        		// NoSuchMethodError and the list jumps there with setSelection instead.
        		list.smoothScrollToPosition(pos.intValue() + 1);
        	}
        	catch(NoSuchMethodError e)
        	{ list.setSelection(pos.intValue() + 1); }
        }
	}

	/**
	 * Each row is one group; only rows whose entry has childEntries supply children.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter
	{
		private Context context;
        private List<ExpandableMenuRow> items;
 
        public ExpandableListAdapter(Context context, List<ExpandableMenuRow> items)
        {
              this.context = context;
              this.items = items;
        }
 
        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
              // Assumes the group's row has an entry with a childEntries list; rows made with only
              // a type have a null entry.
              return items.get(groupPosition).entry.childEntries.get(childPosition);
        }
 
        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
              // Ids are plain positions, so with hasStableIds false the list keeps no identity
              // across rebuilds.
              return childPosition;
        }
 
        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
        	NavigationSideMenuEntry entry = (NavigationSideMenuEntry)getChild(groupPosition, childPosition);
        	
        	if (convertView == null)
              convertView = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_CHILD, null);
        	
        	// A child is highlighted when its entry position matches the current selection; every
        	// other child gets the normal child background, which also clears stale state on
        	// recycled views.
        	if(entry.position == currentMenuItemPos)
            	convertView.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
        	else
        		convertView.setBackgroundResource(RESOURCE_ID_ITEM_CHILD_BG_STATE);

			format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, entry.name);

        	return convertView;
        }
 
        @Override
        public int getChildrenCount(int groupPosition)
        {
              return items.get(groupPosition).entry.childEntries.size();
        }
 
        @Override
        public Object getGroup(int groupPosition)
        {
              return items.get(groupPosition);
        }
 
        @Override
        public int getGroupCount()
        {
              return items.size();
        }
 
        @Override
        public long getGroupId(int groupPosition)
        {
              return groupPosition;
        }

        @Override
        public boolean hasStableIds()
        {
              return false;
        }
 
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
              return true;
        }
        
        @Override
        public int getGroupTypeCount()
        {
        	// One view type per enum value, so the list only hands a recycled view to a row of the
        	// same type.
        	return ExpandableMenuRow.ExpandableRowType.values().length;
        }
        
        @Override
        public int getChildTypeCount()
        {
        	return 1;
        }
 
        @Override
        public int getGroupType (int groupPosition)
        {
        	ExpandableMenuRow row = items.get(groupPosition);
        	// The ordinal is the view type, so DIVIDER rows report 2; reordering the enum changes
        	// which recycled layouts are handed back.
        	return row.row_type.ordinal();
        }

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			ExpandableMenuRow row = (ExpandableMenuRow)getGroup(groupPosition);
             
              // Each case returns a view of its type's layout; the default case returns null.
              switch (row.row_type)
              {
				case ITEM: convertView = getItemView(convertView, row, groupPosition); break;
				case PARENT: convertView = getParentView(convertView, row, groupPosition, isExpanded); break;
				case DIVIDER: convertView = getDividerView(convertView, row); break;
				case LOGO: convertView = getLogoView(convertView, row); break;
				case SPONSOR: convertView = getSponsorView(convertView, row); break;
				default: convertView = null; break;
              }

              return convertView;
		}
		
        /**
         * Inflates the sponsor layout when none is recycled, and loads the logo only when a Url
         * attribute was configured.
         */
        private View getSponsorView(View convertView,  ExpandableMenuRow row)
        {
            DLog.v("in getSponsorView");
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_SPONSOR, null);
			}
		
            // if no url in config file, the logo is already part of the layout file and no need to retrieve with image cache                
            if(sponsorLogoUrl != null && sponsorLogoUrl.length() > 0) 
            {
            	DLog.v("Sponsor logo url = " + sponsorLogoUrl);
            	ImageView iv = (ImageView)convertView.findViewById(RESOURCE_ID_SPONSOR_LOGO_VIEW);
            	// A cached logo is shown at once; otherwise the row itself is passed as the
            	// callback object so onImageRetreived can recognise it as SPONSOR.
            	if(ImageCache.containsImageForUrl(sponsorLogoUrl))
            	{
            		DLog.v("ImageCache contains sponsorLogoUrl");
            		format.formatImageView(iv, ImageCache.cachedImageForUrl(sponsorLogoUrl));
					iv.setVisibility(View.VISIBLE);
            	}
            	else
            	{
            		DLog.v("Downloading sponsorLogoUrl");
            		ImageCache.retreiveImage(null, sponsorLogoUrl, ExpandableNavigationMenu.this, row);
            	}
            }
            else
            {
            	DLog.v("logo built into layout file");
            }
            				
			// The "SPONSOR" tag is what onImageRetreived searches for when the download finishes.
			convertView.setTag(row.row_type.name());

            return convertView;
        }
		
		private View getLogoView(View convertView,  ExpandableMenuRow row)
        {
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_LOGO, null);
			}
        	return convertView;
        }

		private View getDividerView(View convertView,  ExpandableMenuRow row)
        {
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_DIVIDER, null);
			}

			// Divider rows show the entry name in the same label view that item rows use.
			format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);
        	return convertView;
        }		
	
		private View getItemView(View convertView, ExpandableMenuRow row, int groupPosition)
        {
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM, null);
			}
        	
        	// Backgrounds are set on every bind, both selected and unselected, because recycled
        	// views keep the previous row's background.
        	if(row.entry.position == currentMenuItemPos)
        		convertView.setBackgroundResource(RESOURCE_ID_ITEM_BG_SELECTED);
        	else
        		convertView.setBackgroundResource(RESOURCE_ID_ITEM_BG_STATE);

        	format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);

			ImageView v = (ImageView)convertView.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);

			// An empty icon uri makes the icon INVISIBLE, keeping its space, while a local
			// resource that fails to load makes it GONE. A web icon comes from ThumbnailCache or
			// is fetched with the entry as the callback object.
			if (row.entry.icon_uri.length() > 0)
			{
	            if(row.entry.web_icon)
	            {
	            	if(ThumbnailCache.containsImageForUrl(row.entry.icon_uri))
	            		format.formatImageView(v, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri));
		            else
		            	ThumbnailCache.retreiveImage(null, row.entry.icon_uri, ExpandableNavigationMenu.this, row.entry);
	            }
	            else
	            {
	        		// Local icons are loaded synchronously through ResourceCache, using the
	        		// context the adapter was built with.
	        		Bitmap b = ResourceCache.retrieveBitmapResource(context, row.entry.icon_uri);
	        		if (b != null)
		            {
	            		v.setImageBitmap(b);
						v.setVisibility(View.VISIBLE);
		            }
		            else
		            	v.setVisibility(View.GONE);
	            }
			}
			else
				v.setVisibility(View.INVISIBLE);

			//add tag so we can find this view by its associated NavigationMenuEntry's ID
			convertView.setTag(row.entry.id);
        	return convertView;
		}  
		
		/**
		 * Parent rows swap both the expand indicator and the background on isExpanded, then load
		 * their icon by the same rules as item rows.
		 */
		private View getParentView(View convertView, ExpandableMenuRow row, int groupPosition, boolean isExpanded)
        {
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE_ID_LAYOUT_MENU_LIST_ITEM_PARENT, null);
			}
			
			ImageView ind = (ImageView)convertView.findViewById(RESOURCE_ID_ITEM_EXPAND_ICON);
	        if (isExpanded) 
	        {
	        	ind.setImageResource(RESOURCE_ID_EXPAND_ICON_EXPANDED);
	        	convertView.setBackgroundResource(RESOURCE_ID_ITEM_PARENT_BG_EXPANDED);
	        }
	        else
	        {
	        	ind.setImageResource(RESOURCE_ID_EXPAND_ICON_COLLAPSED);
	        	convertView.setBackgroundResource(RESOURCE_ID_ITEM_PARENT_BG_STATE);
	        }

            format.formatTextView(convertView, RESOURCE_ID_MENU_LIST_ITEM_LABEL, row.entry.name);
            
			ImageView v = (ImageView)convertView.findViewById(RESOURCE_ID_MENU_LIST_ITEM_ICON);
			if (row.entry.icon_uri.length() > 0)
			{
	            if(row.entry.web_icon)
	            {
	            	if(ThumbnailCache.containsImageForUrl(row.entry.icon_uri))
	            		format.formatImageView(v, ThumbnailCache.cachedImageForUrl(row.entry.icon_uri));
		            else
		            	ThumbnailCache.retreiveImage(null, row.entry.icon_uri, ExpandableNavigationMenu.this, row.entry);
	            }
	            else
	            {
	        		Bitmap b = ResourceCache.retrieveBitmapResource(context, row.entry.icon_uri);
	        		if (b != null)
		            {
	            		v.setImageBitmap(b);
						v.setVisibility(View.VISIBLE);
		            }
		            else
		            	v.setVisibility(View.GONE);
	            }
			}
			else
				v.setVisibility(View.INVISIBLE);
			
			//add tag so we can find this view by its associated NavigationMenuEntry's ID
        	convertView.setTag(row.entry.id);
        	
        	return convertView;
        }  
	}
	
	/**
	 * Holds one group row: LOGO and SPONSOR rows are built with the type-only constructor and have
	 * a null entry, while the other types carry their menu entry.
	 */
	public static class ExpandableMenuRow 
	{ 
		public String heading; 
		public NavigationSideMenuEntry entry; 
		public ExpandableRowType row_type;
		
		public ExpandableMenuRow(NavigationSideMenuEntry t, ExpandableRowType type) { entry = t; row_type = type; }
		public ExpandableMenuRow(ExpandableRowType type) { row_type = type; }
		
		public enum ExpandableRowType
		{
			//type order is important!! getGroupType returns the ordinal of the enumerated
			//type, which the list uses as the group view type
			ITEM,
			PARENT,
			DIVIDER,
			LOGO,
			SPONSOR
		}
	}
}
