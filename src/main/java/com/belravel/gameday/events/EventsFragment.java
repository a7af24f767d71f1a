/*
 * Shows a three-tab screen of latest media, events and locations in one ListView, loading each
 * tab's feed with its own DataLoader. Each loader's result reaches loadWithNode, which stores the
 * parsed model, and then populate, which fills the matching adapter; the events feed also rebuilds
 * the day selector bar and re-applies the current tab. Tab buttons, day buttons, the breaking-news
 * banner and row buttons all route through onClick, which switches the list's adapter through
 * setTabSelection or opens another screen. Static analytics fields track one open page view, ended
 * before leaving the screen and started again when a tab is shown.
 */
package com.belravel.gameday.events;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.fragment.DataLoader;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.util.BitmapUtils;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.events.data.Event;
import com.belravel.gameday.events.data.EventData;
import com.belravel.gameday.events.data.EventSection;
import com.belravel.gameday.events.data.Location;
import com.belravel.gameday.events.data.LocationData;
import com.belravel.gameday.main.MainActivity;
import com.belravel.gameday.media.MediaData;
import com.belravel.gameday.media.MediaFragment;
import com.belravel.gameday.media.MediaGroup;
import com.belravel.gameday.media.MediaItem;
import com.belravel.gameday.media.MediaListAdapter;
import com.belravel.gameday.media.MediaRow;
import com.belravel.gameday.util.YCUrlResolver;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.gameday.util.config.Config;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;

public class EventsFragment extends LoadingFragment implements ImageCache.ImageCacheListener, AdapterView.OnItemClickListener {

	/**
	 * One loader per feed, each created by initLoaders; isLoading and dispatchLoaders use them
	 * without a null check, so initLoaders must have run first.
	 */
	DataLoader eventsLoader;
	DataLoader latestLoader;
	DataLoader locationsLoader;
	/**
	 * These ids serve both as the loader types given to DataLoader and as the Integer tags on the
	 * tab buttons, so onClick can pass a tab's tag straight to setTabSelection.
	 */
	private int LOADER_TYPE_EVENTS = 2;
	private int LOADER_TYPE_LATEST = 1;
	private int LOADER_TYPE_LOCATIONS = 3;
	private EventData eventData;
	private LocationData locationData;
	private MediaData mediaData;

	private EventListAdapter eventListAdapter;
	private LocationListAdapter locationListAdapter;
	private MediaListAdapter mediaListAdapter;
	/**
	 * Stays false until populateSelectorBar adds at least one button; populate clears it after
	 * each events load so the bar is rebuilt from the new sections.
	 */
	private boolean populatedSelectorBar;
	private View rootView;
	private ListView list;
	private LinearLayout selectorButtonFrame;
	private LinearLayout breakingFrame;
	private boolean breakingFrameShowing;
	/**
	 * The day whose events fill the list; populate keeps it across reloads by matching its
	 * heading.
	 */
	private EventSection curSection;

	/**
	 * Tag of the selected tab; onActivityCreated sets it to the events tab, and onResume and
	 * setTabSelection read it as non-null.
	 */
	private Integer curTab;

	/**
	 * Set by the scroll listener; onClick ignores day buttons while it is true.
	 */
	private boolean listIsScrolling;
	private YinzUniversalActivity activity;

	/**
	 * onClick checks membership in these lists to tell tab buttons from day buttons; selectorList
	 * is replaced on each selector bar rebuild.
	 */
	private ArrayList<View> tabList = new ArrayList<View>();
	private ArrayList<View> selectorList = new ArrayList<View>();

	/**
	 * Static, so every instance shares them: analyticsKey holds the key of the page view started
	 * and not yet ended, reportAnalytics must be true for any view to start, and reportAnyway
	 * makes the next setTabSelection start a view even for the tab already shown.
	 */
	public static boolean reportAnalytics = false;

	public static String analyticsKey;

	public static boolean reportAnyway = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.discover_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		DLog.v("Fragment","onCreateView in EventsFragment");

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DLog.v("Fragment","onActivityCreated in MediaFragment");
		activity = (YinzUniversalActivity) getActivity();

		// Each tab button is tagged with its loader type; events starts selected and sets curTab.
		View v = rootView.findViewById(R.id.discover_activity_button_latest);
		v.setTag((Integer) LOADER_TYPE_LATEST);
		v.setOnClickListener(this);
		tabList.add(v);

		v = rootView.findViewById(R.id.discover_activity_button_events);
		v.setTag((Integer) LOADER_TYPE_EVENTS);
		v.setOnClickListener(this);
		tabList.add(v);
		v.setSelected(true);
		curTab = LOADER_TYPE_EVENTS;

		v = rootView.findViewById(R.id.discover_activity_button_locations);
		v.setTag((Integer) LOADER_TYPE_LOCATIONS);
		v.setOnClickListener(this);
		tabList.add(v);

		// The day bar starts visible and the breaking banner hidden until events data says
		// otherwise.
		selectorButtonFrame = (LinearLayout) rootView.findViewById(R.id.discover_activity_selector_bar);
		selectorButtonFrame.setVisibility(View.VISIBLE);
		breakingFrame = (LinearLayout) rootView.findViewById(R.id.discover_activity_breaking_news);
		breakingFrame.setVisibility(View.GONE);
		breakingFrameShowing = false;

		// Each adapter starts empty and is filled by populate; the events and locations adapters
		// send row-button clicks back to onClick, and all three report fetched images through
		// onImageRetreived.
		eventListAdapter = new EventListAdapter(getActivity(), new ArrayList<Event>());
		eventListAdapter.setCacheListener(handler, this);
		eventListAdapter.setOnClickListener(this);
		locationListAdapter = new LocationListAdapter(getActivity(), new ArrayList<Location>());
		locationListAdapter.setCacheListener(handler, this);
		locationListAdapter.setOnClickListener(this);
		mediaListAdapter = new MediaListAdapter(getActivity(), new ArrayList<MediaRow>());
		mediaListAdapter.setCacheListener(this, handler);

		list = (ListView) rootView.findViewById(R.id.events_list);

		// The events adapter is shown first, matching the events tab selected above.
		list.setAdapter(eventListAdapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and flinging both count as scrolling; only the idle state clears
				// it.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listIsScrolling = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					listIsScrolling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					listIsScrolling = true;
					break;
				}
			}

		});
	}

	@Override
	public void onResume()
	{
		DLog.v("EventsFragment onResume");
		DLog.v("EventsFragment onResume selectorbar = " + selectorButtonFrame);
		DLog.v("EventsFragment onResume selectorList.size() = " + selectorList.size());
		// Rebuilds the bar from any events already loaded and reselects the current day; if
		// another tab is showing, the bar is hidden again.
		populateSelectorBar();
		setDaySelection(curSection);
		if (curTab.intValue() != LOADER_TYPE_EVENTS) {
			selectorButtonFrame.setVisibility(View.GONE);
		}

		super.onResume();
	}

	@Override
	protected void initLoaders() {
		String eventsPath = null;
		String latestPath;
		String locationsPath;

		int eventsPathRes = R.string.LOADING_PATH_EVENT_LIST;
		// eventsPath starts null, so this always takes the path from the string resource.
		eventsPath = (eventsPath != null) ? eventsPath : getResources().getString(eventsPathRes);
		
		int latestPathRes = R.string.LOADING_PATH_LATEST_NEWS;
		latestPath = getResources().getString(latestPathRes);
		
		int locationsPathRes = R.string.LOADING_PATH_LOCATIONS_LIST;
		locationsPath = getResources().getString(locationsPathRes);

		final String eventsPathString = eventsPath;

		// Each URL is Config.BASE_URL, then the resource path, then a trailing "?". The events
		// loader also reports loadRequired as true; the other two keep DataLoader's own answer.
		eventsLoader = new DataLoader(LOADER_TYPE_EVENTS, this) {
			@Override
			protected String getLoadingUrl() {
				String url = Config.BASE_URL + eventsPathString + "?";
				DLog.v("Loading events url: " + url);
				return url;
			}
			@Override
			protected boolean loadRequired(){
				return true;
			}
		};

		latestLoader = new DataLoader(LOADER_TYPE_LATEST, this) {
			@Override
			protected String getLoadingUrl() {
				String url = Config.BASE_URL + latestPath + "?";
				return url;
			}
		};

		locationsLoader = new DataLoader(LOADER_TYPE_LOCATIONS, this) {
			@Override
			protected String getLoadingUrl() {
				String url = Config.BASE_URL + locationsPath + "?";
				return url;
			}
		};
	}

	@Override
	public boolean isLoading() {
		// The screen counts as loading while any of the three feeds is still in progress.
		return eventsLoader.isLoading() || latestLoader.isLoading() || locationsLoader.isLoading();
	}

	@Override
	protected void dispatchLoaders() {
		super.dispatchLoaders();
		// All three feeds are requested together, so their results can arrive in any order and
		// populate handles each type on its own.
		eventsLoader.dispatchLoad(true);
		latestLoader.dispatchLoad(true);
		locationsLoader.dispatchLoad(true);
	}

	@Override
	protected void dispatchLoadersRefresh(boolean cached){
		super.dispatchLoadersRefresh(cached);
		// The null checks skip any loader that initLoaders has not created yet.
		if(eventsLoader!=null){
			eventsLoader.refresh(cached);
		}
		if(latestLoader!=null){
			latestLoader.refresh(cached);
		}
		if(locationsLoader!=null){
			locationsLoader.refresh(cached);
		}
	}

	@Override
	protected void loadWithNode(int type, Node node) {
		// Parses the feed node into the model for its type and keeps it for populate; a node of
		// any other type is ignored.
		if (type == LOADER_TYPE_EVENTS) {
			EventData data = new EventData(node);
			eventData = data;
		} else if (type == LOADER_TYPE_LOCATIONS) {
			LocationData ldata = new LocationData(node);
			locationData = ldata;
		} else if (type == LOADER_TYPE_LATEST) {
			MediaData mdata = new MediaData(node);
			mediaData = mdata;
		}
	}



	@Override
	protected void populate(int loadType) {
		// For a type whose model is still null, the spinner is hidden and the method returns
		// before the gc and memory check at the end.
		super.populate(loadType);
		if (loadType == LOADER_TYPE_EVENTS) {
			if (eventData == null) {
				activity.postHideSpinner();
				return;
			}

			// A reload brings new sections: the day shown is found again by its heading, and the
			// selector bar is rebuilt from them.
			if (curSection != null) {
				String heading = curSection.heading;
				curSection = null;
				for (EventSection e : eventData) {
					if (e.heading.equals(heading)) {
						curSection = e;
					}
				}
			}
			// Cleared so setTabSelection rebuilds the day bar for the new sections.
			populatedSelectorBar = false;
			// The last section flagged isDefault wins because the loop does not break. If no
			// section is flagged, the first one is used; a feed with no sections selects none.
			if (curSection == null) {
				for (EventSection e : eventData) {
					if (e.isDefault) {
						curSection = e;
					}
				}
				if (curSection == null && !eventData.isEmpty()) {
					curSection = eventData.get(0);
				}
			}
			// forceUpdate makes setTabSelection re-apply the current tab even though it has not
			// changed; when that tab is events, this refreshes the bar, the day list and the
			// banner.
			setTabSelection(curTab, true);
		} else if (loadType == LOADER_TYPE_LOCATIONS)  {

			if (locationData == null) {
				activity.postHideSpinner();
				return;
			}
			// The locations adapter is filled even while another tab is shown, so switching to it
			// needs no reload.
			locationListAdapter.setItems(locationData);
		} else if (loadType == LOADER_TYPE_LATEST)  {

			if (mediaData == null) {
				activity.postHideSpinner();
				return;
			}

			// Groups are flattened into one row per item, in group order, each row carrying the
			// feed's topCropImages flag.
			ArrayList<MediaRow> rows = new ArrayList<MediaRow>();
			for (MediaGroup group : mediaData) {
				for (MediaItem item : group) {
					rows.add(new MediaRow(item, true, mediaData.topCropImages));
				}
			}
			if (rows != null) {
				mediaListAdapter.setItems(rows);
			}

		}
		// Runs after every successful populate, whatever the type.
		System.gc();
		BitmapUtils.memoryCheck();
	}

	private void populateSelectorBar() {
		// Old buttons are removed first; with no events loaded, the bar is left empty.
		selectorButtonFrame.removeAllViews();


		if (eventData != null) {
			selectorList = new ArrayList<View>();
			for (EventSection section : eventData) {
				final View frame = inflate.inflate(R.layout.selector_button, null);
				// Width 0 with weight 1 gives every day button an equal share of the bar; with
				// four sections, for example, each takes a quarter.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				frame.setLayoutParams(params);
				View v = frame.findViewById(R.id.events_fragment_selector_button);
				// The section itself is the tag, so setDaySelection can match a button to its day.
				v.setTag(section);
				v.setOnClickListener(this);
				TextView tv = (TextView) frame.findViewById(R.id.events_fragment_selector_button_text);
				format.formatTextView(tv, section.heading + "\n" + section.subHeading);
				selectorList.add(v);
				selectorButtonFrame.addView(frame);
				populatedSelectorBar = true;
			}
			selectorButtonFrame.setVisibility(View.VISIBLE);
		}

	}


	private void populateList(EventSection section) {
		// A null section leaves the list as it was.
		if (section != null) {
			eventListAdapter.setItems(section);
			list.invalidateViews();			
		}
	}

	@Override
	public void onClick(View v) {

		// Day buttons do nothing while listIsScrolling is true.
		if (selectorList.contains(v) && !listIsScrolling) {
			setDaySelection(v.getTag());
		} else if (tabList.contains(v)) {
			if(v.getTag()instanceof Integer)
			{
				DLog.v("v.getTag() = " + (Integer) v.getTag());
			}
			// Passing false means a tap on the tab already shown does nothing.
			setTabSelection((Integer) v.getTag(), false);
		} else if (breakingFrame.equals(v)) {
			// Before the banner's link opens, the open page view is ended and reportAnyway is set,
			// so a view starts again when setTabSelection next runs, even for the same tab.
			YCUrl yc_url = new YCUrl(eventData.breakingUrl);
			if(analyticsKey!=null)
			{
				AnalyticsManager.endPageView(analyticsKey);
				DLog.v("AnalyticsManager endPageView for " + analyticsKey);
				analyticsKey = null;
			}
			reportAnyway = true;
			YCUrlResolver.resolveUrl(yc_url, getActivity());
		} else if (v.getTag() != null) {
			if (v.getTag() instanceof DirectionsButton) {
				DirectionsButton b = (DirectionsButton) v.getTag();
				WebConfigOptions options = new WebConfigOptions();
				options.url = "http://maps.example/?id=" + b.id;
				// The map page's analytics name depends on the current tab; for any other tab it
				// stays unset.
				if (curTab.intValue() == LOADER_TYPE_EVENTS) {
					options.analyticsMajorRes = "EVENT_MAP";
				} else if (curTab.intValue() == LOADER_TYPE_LOCATIONS) {
					options.analyticsMajorRes = "MAP_VENUE";
				}
				options.analyticsMinorRes = b.id;
				options.title = b.title;
				options.enable_geo = true;

				if(analyticsKey!=null)
				{
					AnalyticsManager.endPageView(analyticsKey);
					DLog.v("AnalyticsManager endPageView for " + analyticsKey);
					analyticsKey = null;
				}
				reportAnyway = true;
				((MainActivity)getActivity()).startWebFragmentTransaction(options);
			} else if (v.getTag() instanceof InfoButton) {
				// Info taps open the detail screen with the InfoButton itself, which carries the
				// item's id, its title and whether it is an event.
				InfoButton b = (InfoButton) v.getTag();
				if(analyticsKey!=null)
				{
					AnalyticsManager.endPageView(analyticsKey);
					DLog.v("AnalyticsManager endPageView for " + analyticsKey);
					analyticsKey = null;
				}
				reportAnyway = true;
				((MainActivity)getActivity()).startDetailActivity(b);
			}
		}

		// The base class also receives every click after the cases above.
		super.onClick(v);
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public boolean usesSimpleAnalytics(){
		return false;
	}

	@Override
	public boolean shouldRefreshOnResume()
	{
		return true;
	}
	private void setDaySelection(Object day) 
	{
		boolean didSelect = false;
		// A null or non-section argument skips straight to the fallback below.
		if (day instanceof EventSection &&  day != null) {
			curSection = (EventSection) day;
			populateList(curSection);
			
			for (View v : selectorList) {
				if (v.getTag().equals(curSection)) {
					v.setSelected(true);
					didSelect = true;
				} else {
					v.setSelected(false);
				}
			}
		}
		
		// Fallback when no button matched: the last section flagged isDefault is used, and if none
		// is flagged curSection stays as it was; the buttons are then marked to match.
		if (!didSelect && selectorList.size() > 0) {
			
			for (EventSection e : eventData) {
				if (e.isDefault) {
					curSection = e;
				}
			}
			populateList(curSection);
			for (View v : selectorList) {
				if (v.getTag().equals(curSection)) {
					v.setSelected(true);
				} else {
					v.setSelected(false);
				}
			}
			
		}		
	}

	private void setTabSelection(Integer i, boolean forceUpdate) {
		// Work is done only when the tab changes or forceUpdate is set; each tab button is
		// selected by comparing its tag to i.
		if (curTab.intValue() != i.intValue() || forceUpdate) {
			for (View v : tabList) {
				v.setSelected((v.getTag() == i));
			}
			// A missing day is chosen the same way populate chooses it: the last isDefault
			// section, else the first.
			if (i==LOADER_TYPE_EVENTS) {
				// eventData is null until the events feed arrives.
				if (curSection == null && eventData != null) {
					for (EventSection e : eventData) {
						if (e.isDefault) {
							curSection = e;
						}
					}
					if (curSection == null && !eventData.isEmpty()) {
						curSection = eventData.get(0);
					}
				}
				// The bar is rebuilt only if no button has been added since the last events load;
				// otherwise it is just shown.
				if (!populatedSelectorBar) {
					populateSelectorBar();
				} else {
					selectorButtonFrame.setVisibility(View.VISIBLE);
				}
				setDaySelection(curSection);
				DLog.v("eventData.hasBreaking = " + (eventData != null && eventData.hasBreaking));
				// Without breaking news, the banner is hidden.
				if (eventData != null && eventData.hasBreaking) {
					format.formatTextView(breakingFrame, R.id.discover_activity_breaking_news_title, eventData.breakingTitle, true);
					format.formatTextView(breakingFrame, R.id.discover_activity_breaking_news_description, eventData.breakingDescription, true);
					breakingFrame.setVisibility(View.VISIBLE);
					breakingFrameShowing = true;
					breakingFrame.setOnClickListener(this);
				}
				else
				{
					breakingFrame.setVisibility(View.GONE);
					breakingFrameShowing = false;
				}
				
				
				// Event and location rows handle their own button clicks, so item clicks are off
				// for them; only the media tab sets this listener.
				list.setAdapter(eventListAdapter);
				list.setOnItemClickListener(null);
				list.invalidateViews();
				
				// A page view starts only when reportAnalytics is true and either the tab changed
				// or reportAnyway was set; any open view is ended first and its key replaced.
				if((curTab!=i || reportAnyway) && reportAnalytics)
				{
					if(analyticsKey!=null)
					{
						AnalyticsManager.endPageView(analyticsKey);
						DLog.v("AnalyticsManager endPageView for " + analyticsKey);
					}
					analyticsKey = AnalyticsManager.startPageView("EVENTS", getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId());
					DLog.v("AnalyticsManager startPageView for EVENTS " + analyticsKey);
				}
			} else if (i == LOADER_TYPE_LOCATIONS) {

				selectorButtonFrame.setVisibility(View.GONE);
				breakingFrame.setVisibility(View.GONE);
				list.setAdapter(locationListAdapter);
				list.setOnItemClickListener(null);
				list.invalidateViews();
				
				if((curTab!=i || reportAnyway) && reportAnalytics)
				{
					if(analyticsKey!=null)
					{
						AnalyticsManager.endPageView(analyticsKey);
						DLog.v("AnalyticsManager endPageView for " + analyticsKey);
					}
					analyticsKey = AnalyticsManager.startPageView("VENUES", getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId());
					DLog.v("AnalyticsManager startPageView for VENUES" + analyticsKey);
				}
			} else if (i == LOADER_TYPE_LATEST) {			
				selectorButtonFrame.setVisibility(View.GONE);
				breakingFrame.setVisibility(View.GONE);

				list.setAdapter(mediaListAdapter);
				list.setOnItemClickListener(this);
				list.invalidateViews();
				
				if((curTab!=i || reportAnyway) && reportAnalytics)
				{
					if(analyticsKey!=null)
					{
						AnalyticsManager.endPageView(analyticsKey);
						DLog.v("AnalyticsManager endPageView for " + analyticsKey);
					}
					analyticsKey = AnalyticsManager.startPageView("MEDIA", getAnalyticsMinorString(), getAnalyticsGanString(), getAnalyticsTeamId());
					DLog.v("AnalyticsManager startPageView for MEDIA" + analyticsKey);
				}
				
			}
			
			// reportAnyway applies once, and curTab is updated last so the checks above still
			// compare against the previous tab.
			reportAnyway = false;
			
			curTab = i;
		}
	}

	@Override
	public void onImageRetreived(String url, Bitmap bitmap, Object object) {

		// Each branch finds the row tagged with the item's id; if no visible row has that tag, or
		// the bitmap is null, nothing changes.
		if (object instanceof Event) {
			Event e = (Event) object;
			View row = list.findViewWithTag(e.id);
			if (row != null) {
				if (bitmap != null) {
					row.findViewById(R.id.event_item_image).setVisibility(View.VISIBLE);
					format.formatImageView(row, R.id.event_item_image, bitmap);
				}
			}
		}
		else if (object instanceof Location) {
			Location l = (Location) object;
			View row = list.findViewWithTag(l.id);
			if (row != null) {
				if (bitmap != null) {
					row.findViewById(R.id.event_item_image).setVisibility(View.VISIBLE);
					format.formatImageView(row, R.id.event_item_image, bitmap);
				}
			}
		} else if (object instanceof MediaItem) {
			MediaItem m = (MediaItem) object;
			View row = list.findViewWithTag(m.id);
			if (row != null) {
				if (bitmap != null) {
					format.formatImageView(row, R.id.media_item_image, bitmap);
					row.findViewById(R.id.media_item_image).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the media tab sets this listener, so position indexes the media rows.
		MediaRow row = mediaListAdapter.itemAtIndex(position);
		if (row != null && row.item != null) {
			MediaItem item = row.item;
			// As in onClick, the open page view is ended before media plays.
			if(analyticsKey!=null)
			{
				AnalyticsManager.endPageView(analyticsKey);
				DLog.v("AnalyticsManager endPageView for " + analyticsKey);
				analyticsKey = null;
			}
			reportAnyway = true;
			MediaFragment.playMediaItem(getActivity(), item, getResourceId(item));
		}
	}


	private String getResourceId(MediaItem item) {
		String resourceId = null;
		// Only VIDEO items get an analytics id, chosen by whether the item is live; any other type
		// returns null.
		switch (item.type) {
		case VIDEO:
			resourceId = item.live_event ? getResources().getString(R.string.analytics_res_major_live_media_video) : getResources().getString(R.string.analytics_res_major_video_vod);
			break;
		}
		return resourceId;
	}
}
