/*
 * Shows a game's highlights as a list, gated by a venue location check. onCreate reads the game id
 * and starts a venue check. When the location update arrives, handleOverlay shows either the list
 * or an unavailable overlay, and refresh dispatches the highlight loader. The loader passes its
 * parsed node to loadWithNode, which builds data; populate then flattens data into adapter rows.
 * Tapping a highlight row starts the camera selection activity with that highlight's id and title
 * and the game id.
 */
package com.belravel.gameday.highlights;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belravel.common.android.fragment.support.SupportDataLoader;
import com.belravel.common.android.location.LocationCache;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.highlights.data.Highlight;
import com.belravel.gameday.highlights.data.HighlightData;
import com.belravel.gameday.highlights.data.HighlightSection;
import com.belravel.gameday.highlights.list.HighlightAdapter;
import com.belravel.gameday.highlights.list.HighlightRow;
import com.belravel.gameday.live.FencedCameraSelectionActivity;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;

/**
 * Activity for showing a list of highlights from a game
 *
 */
public class HighlightActivity extends GeoFencedVenueActivity
implements AdapterView.OnItemClickListener, ImageCache.ImageCacheListener
{
	//Name for the extra for the game ID to pass in
	public static final String EXTRA_GAME_ID 							= "Highlight activity extra game id";
	/**
	 * Request code matched in onActivityResult; an OK result for it finishes this activity.
	 */
	private static final int REQUEST_LOC_SETTINGS 						= 1;
	public static boolean LIVE_MEDIA_COMBO								= false;
	public static boolean LIVE_CAMERAS_DISABLED 						= false;
	public static boolean SEGMENTED_FEATURE								= false;
	public static String LIVE_TITLE 									= "";
	public static ArrayList<Integer> canned_resources;

	private SupportDataLoader highlightLoader; 
	private SupportDataLoader.LoadFunctionWrapper highlightWrapper;

	private ListView list;
	private HighlightAdapter listAdapter;
	private HighlightData data;
	private boolean alreadyPromptedGPS;
	private boolean alreadyPromptedLBS;
	//Get a game ID for use in loading
	private String gameId;
	//Game ID of the most recently created instance, for callers outside this activity
	private static String lastGameId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Intent intent = super.getIntent();

		DLog.v("HighlightActivity onCreate");

		// gameId belongs to this instance. The loader's id, openHighlight and analytics read it.
		// A missing extra stores an empty string, not null.
		if (intent.hasExtra(EXTRA_GAME_ID))
		{
			gameId = intent.getStringExtra(EXTRA_GAME_ID);
		}
		else
		{
			gameId = "";
		}
		// lastGameId is overwritten on every onCreate, so with two instances alive it holds the
		// newer one's id.
		lastGameId = gameId;

		super.onCreate(savedInstanceState);

		getActionBar().setTitle("Highlights");

		// true forces a location update whenever the check runs; initiateVenueCheck decides
		// whether it runs at all.
		initiateVenueCheck(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void initLoaders() {
		// The loader is identified by a resource path and the game id, with no explicit URL, and
		// loadRequired always returns true.
		highlightLoader = new SupportDataLoader(0, this)
		{
			@Override
			protected String getLoadingUrl() {
				return null;
			}

			@Override
			protected int getLoadingPath() {
				return R.string.LOADING_PATH_HIGHLIGHTS;
			}

			@Override
			protected String getLoadingId() {
				return gameId;
			}

			@Override
			protected boolean loadRequired() {
				return true;
			}
		};

		// Routes loader results: loadCallback stores parsed data and populateCallback builds rows
		// from that data; JSON results are ignored.
		highlightWrapper = new SupportDataLoader.LoadFunctionWrapper()
		{
			@Override
			public void populateCallback() {
				populate();
			}

			@Override
			public void loadCallback(Node node) {
				loadWithNode(node);
			}

			@Override
			public void loadJSONCallback(String JSONString) {

			}
		};
	}

	@Override
	protected void dispatchLoaders() {
		// onLoadBegin is signalled before dispatch; loadWithNode later posts the spinner hide.
		super.onLoadBegin();
		// The load request is told to report location parameters.
		highlightLoader.reportLocationParameters(true);
		highlightLoader.dispatchLoad(highlightWrapper, true);
	}

	protected void loadWithNode(Node node)
	{
		// Each load replaces the earlier data; rows are only rebuilt when populate runs.
		data = new HighlightData(node);

		postHideSpinner();
	}

	protected boolean shouldRefreshOnResume()
	{
		return true;
	}

	@Override
	protected void populateViews() {
		setContentView(R.layout.list_loading_activity);

		list = (ListView) findViewById(R.id.list);
		// list and listAdapter are created here and read later by populate and handleOverlay, so
		// both rely on this having run first.
		listAdapter = new HighlightAdapter(this);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
	}

	private boolean showListItemDescriptions(String appid)
	{
		return false;
	}

	protected void populate()
	{
		// Builds a flat row list in which each section header row is followed by its highlight
		// rows. For two sections of 3 and 2 highlights that gives 2 + 3 + 2 = 7 rows. data is
		// dereferenced without a null check, so loadWithNode must have set it.
		ArrayList<HighlightRow> rows = new ArrayList<HighlightRow>();

		// With no data entries, a single NO_HIGHLIGHTS placeholder row is shown instead of an
		// empty list.
		if (data.size() == 0)
		{
			rows.add(new HighlightRow(HighlightRow.Type.NO_HIGHLIGHTS));
		}

		for (HighlightSection section : data)
		{
			rows.add(new HighlightRow(section));
			for (Highlight highlight : section)
			{
				rows.add(new HighlightRow(highlight));
			}
		}

		View topBar = findViewById(R.id.list_loading_activity_top_bar);

		// The top bar title comes from the data; without one, the bar is removed from the layout
		// rather than left blank.
		if(data.hasTop)
		{
			format.formatTextView(topBar, R.id.list_loading_activity_top_bar_title, data.topTitle);
			topBar.setVisibility(View.VISIBLE);
		}
		else
		{
			topBar.setVisibility(View.GONE);
		}

		listAdapter.setItems(rows);	
		// invalidateViews redraws the rows already on screen after the items change.
		list.invalidateViews();

		//Set unavailable text if we need to
		overlayLabel.setText(data.unavailable_text);
	}

	private void initiateVenueCheck(boolean force_update)
	{
		// Outside the venue, the location cache is bypassed and the check always runs. Example:
		// inside the venue with VENUE_HAS_4G true and a fresh cache, showSpinner is false, so
		// neither a check nor a refresh starts from here.
		boolean bypassLBS = !userIsInVenue();
		boolean showSpinner = !BaseConfig.VENUE_HAS_4G || LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS) || bypassLBS;

		if (showSpinner)
		{
			performVenueCheck(true, true, bypassLBS, force_update);
		}
	}

	private void performVenueCheck(boolean enableLBSPopups, boolean showSpinner, boolean bypassCache, boolean force_update)
	{
		LocationUpdateListener listener = new LocationUpdateListener()
		{
			@Override
			public void onLocationUpdated(boolean locationRequestMade, boolean success)
			{
				// View updates are posted with runOnUiThread because Android views may only be
				// changed on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						handleOverlay();
						// After every location update, successful or not, the overlay is updated
						// and the highlights are reloaded.
						refresh(false);
					}});
			}
		};

		// force_update chooses between the superclass's forced and normal venue checks; both get
		// the same listener and flags.
		if (force_update)
		{
			DLog.v("Called FORCED venue check");
			super.venueCheckForceUpdate(enableLBSPopups, showSpinner, listener, bypassCache);
		}
		else {
			DLog.v("Called venue check");
			super.venueCheck(enableLBSPopups, showSpinner, listener, bypassCache);
		}
	}

	private void handleOverlay()
	{
		if (userIsInVenue())
		{
			// Inside the venue the overlay is hidden and the list is shown.
			overlayView.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
		else 
		{	
			overlayView.setVisibility(View.VISIBLE);
			//Set our overlay text
			if (data != null)
			{
				// Loaded data supplies its own unavailable text; before the first load, a fixed
				// message is used.
				overlayLabel.setText(data.unavailable_text);
			}
			else
			{
				overlayLabel.setText("This feature is currently unavailable.");
			}
			// Overlay taps are delivered to onClick below.
			overlayView.setOnClickListener(this);
			int bg_res_id = ResourceCache.retrieveDrawableResourceId(this, "unavailable_overlay_background");
			// The list is hidden only when the background drawable exists and the overlay has its
			// image view; otherwise the list's visibility is left as it was.
			if (bg_res_id > 0)
			{
				ImageView overlayBG = ((ImageView)overlayView.findViewById(R.id.yinz_universal_activity_overlay_background));
				if (overlayBG != null)
				{
					overlayBG.setImageResource(bg_res_id);
					list.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(refreshButton))
		{
			// The refresh button forces a venue check and also reloads at once, without waiting
			// for the location update; super.onClick still runs for every view.
			initiateVenueCheck(true);
			refresh(true);
		}
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id)
	{
		HighlightRow row = listAdapter.itemAtIndex(position);
		// Only HIGHLIGHT rows open anything; section and placeholder rows ignore taps.
		switch (row.type) {
		case HIGHLIGHT:
			openHighlight(this, row.highlight);
			break;

		default:
			break;
		}
	}

	/**
	 * Static so callers outside this activity can open a highlight. It passes the caller's gameId
	 * when the caller is a HighlightActivity, otherwise the most recently created one's.
	 */
	public static void openHighlight(Context context, Highlight highlight)
	{
		// Start the camera selection activity using the new highlight
		Intent intent = new Intent(context, FencedCameraSelectionActivity.class);
		// The highlight id and title are passed under these literal extra keys.
		intent.putExtra("Camera seelction extra replay id", highlight.id);
		intent.putExtra("Camera seelction extra replay title", highlight.title);
		intent.putExtra(FencedCameraSelectionActivity.EXTRA_GAME_ID,
				context instanceof HighlightActivity ? ((HighlightActivity) context).gameId : lastGameId);
		context.startActivity(intent);
	}

	@Override
	public int getAnalyticsMajorResource()
	{
		return R.string.analytics_res_major_highlights;
	}


	//Used by analytics
	@Override
	public String getAnalyticsMinorString()
	{
		return gameId;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// Only REQUEST_LOC_SETTINGS is handled; other request codes do nothing here.
		switch(requestCode) {

		//If we're calling onACtivtyresult for locaiton settigngs
		case REQUEST_LOC_SETTINGS:

			//If the user returned with an OK result, finish this activity
			if (resultCode == RESULT_OK)
			{
				DLog.v("Calling on ACtivty for result");
				// A RESULT_OK return from location settings closes this activity; any other result
				// keeps it open.
				finish();
			}
			break;
		}
	}

	@Override
	public void onImageRetreived(String url, Bitmap bitmap, Object obj) { };

	@Override
	public boolean shouldAutoupdate() { return true; }

	@Override
	public boolean refresh(boolean bwc) {
		// The flag is ignored: each call dispatches a fresh load and reports success.
		dispatchLoaders();
		return true;
	}

}
