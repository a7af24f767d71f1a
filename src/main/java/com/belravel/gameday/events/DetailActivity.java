/*
 * Shows the detail screen for one event or one location: the id, the event/location flag and the
 * title come from the launching Intent, and a SupportDataLoader fetches the detail node for that
 * id. The loader path depends on the flag. The loader's callbacks parse the node into
 * EventDetailData or LocationDetailData, then populate() fills the venue_info_activity layout and
 * starts the thumbnail fetch. Each loaded screen tags the directions button, and events with a
 * ticket URL also tag the tickets button. onClick reads those tags and opens WebActivity with
 * matching WebConfigOptions.
 */
package com.belravel.gameday.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.fragment.support.SupportDataLoader;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.events.data.Event;
import com.belravel.gameday.events.data.Location;
import com.belravel.gameday.events.detail.DetailData;
import com.belravel.gameday.events.detail.EventDetailData;
import com.belravel.gameday.events.detail.LocationDetailData;
import com.belravel.gameday.util.YinzUniversalActivity;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import java.io.Serializable;

public class DetailActivity extends YinzUniversalActivity implements View.OnClickListener, ImageCache.ImageCacheListener{

	/**
	 * Intent extra keys; without EXTRA_IS_EVENT, isEvent stays false and the screen is treated as
	 * a location.
	 */
	public static final String EXTRA_ID = "Detail Activity Extra Id";
	public static final String EXTRA_IS_EVENT = "Detail Activity Extra Is Event";
	public static final String EXTRA_TITLE = "Detail Activity Extra Title";

	private boolean isEvent;
	private String id;
	private String title;
	
	/**
	 * Stays null until loadDetailWithNode parses the loaded node; populate() and onClick both read
	 * it.
	 */
	private DetailData dataDetail;
	private Event event;
	private Location location;
	private Serializable item;
	
	private SupportDataLoader detailLoader;
	private SupportDataLoader.LoadFunctionWrapper detailWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so id and isEvent are already set if the base
		// class starts the loader hooks during its own onCreate.
		Intent intent = super.getIntent();
		if (intent.hasExtra(EXTRA_ID))  id = intent.getStringExtra (EXTRA_ID);
		if (intent.hasExtra(EXTRA_IS_EVENT))  isEvent = intent.getBooleanExtra(EXTRA_IS_EVENT, false);
		if (intent.hasExtra((EXTRA_TITLE))) 
		{
			title = intent.getStringExtra (EXTRA_TITLE);
			setTitle(title);
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initLoaders() {
		// Loader 0 uses no URL; it loads by the path from isEvent plus the id from the extras, and
		// always reports a load as required.
		detailLoader = new SupportDataLoader(0, this) {
			@Override
			protected String getLoadingUrl() {
				return null;
			}
			
			@Override
			protected int getLoadingPath() {
				return isEvent ? R.string.LOADING_PATH_EVENT_DETAIL : R.string.LOADING_PATH_LOCATION;
			}
			
			@Override
			protected String getLoadingId() {
				return id;
			}
			
			@Override
			protected boolean loadRequired() {
				return true;
			}
		};
		
		// Routes loader results: the parsed node goes to loadDetailWithNode, then populateCallback
		// fills the views; JSON results are ignored.
		detailWrapper = new SupportDataLoader.LoadFunctionWrapper() {

			@Override
			public void populateCallback() {
				populate();
			}

			@Override
			public void loadCallback(Node node) {
				loadDetailWithNode(node);
			}

			@Override
			public void loadJSONCallback(String dataJSON) {
			}
		};
	}
	
	@Override
	protected void dispatchLoaders() {
		// onLoadBegin here is paired with the onLoadComplete call at the end of populate().
		super.onLoadBegin();
		detailLoader.dispatchLoad(detailWrapper, true);
	}

	protected int getLoadingPath() {
		
		return  R.string.LOADING_PATH_GAMESTATS_DRIVE;
	}

	/**
	 * The subclass chosen here decides which instanceof branch runs in populate().
	 */
	protected void loadDetailWithNode(Node node) {
		if (isEvent)
			dataDetail = new EventDetailData (node);
		else
			dataDetail = new LocationDetailData(node);
	}

	/**
	 * Reports true until a detail object has been parsed.
	 */
	protected boolean loadRequired() {
			return dataDetail == null;
	}
	
	@Override
	protected void populateViews() 
	{	
		// populate() looks up its views in this layout, so the layout must be set before the load
		// callback fills it.
		setContentView(R.layout.venue_info_activity);
	}
	
	private void populate()
	{
		// Location layout: no ticket button, so the directions button takes the standalone
		// background and the image overlay is hidden.
		if (dataDetail instanceof LocationDetailData){
			LocationDetailData locationDetailData = (LocationDetailData) dataDetail;
			format.formatTextView((TextView) findViewById(R.id.venue_info_title), locationDetailData.name );
			findViewById(R.id.venue_info_title_text).setVisibility(View.VISIBLE);
			
			format.formatTextView((TextView) findViewById(R.id.venue_info_description), locationDetailData.description);
			
			findViewById(R.id.venue_info_button_tickets).setVisibility(View.GONE);
			findViewById(R.id.venue_info_button_directions).setBackgroundResource(R.drawable.getthere_button_background);

			findViewById(R.id.venue_info_image_overlay).setVisibility(View.GONE);		
		}
		
		
		if (dataDetail instanceof EventDetailData)
		{
			EventDetailData eventDetailData = (EventDetailData) dataDetail;
			setTitle(eventDetailData.title);
			format.formatTextView((TextView) findViewById(R.id.event_info_location_title), eventDetailData.name);
			format.formatTextView((TextView) findViewById(R.id.location_info_address), dataDetail.address);
			//text area around the image--> time, for example
			findViewById(R.id.event_info_image_text).setVisibility(View.VISIBLE);
			//Event Details
			format.formatTextView((TextView) findViewById(R.id.venue_info_description), eventDetailData.moreInfo);
			

			// An empty ticketUrl removes the tickets button. A non-empty one gets the TICKETS tag
			// that onClick matches.
			if (eventDetailData.ticketUrl.equals("")){
				//No ticket url, remove ticket button
				findViewById(R.id.venue_info_button_tickets).setVisibility(View.GONE);
				findViewById(R.id.venue_info_button_directions).setBackgroundResource(R.drawable.getthere_button_background);
				
			}
			else
			{
				findViewById(R.id.venue_info_button_tickets).setTag("TICKETS");
				findViewById(R.id.venue_info_button_tickets).findViewById(R.id.venue_info_button_tickets).setOnClickListener(this);
			}
			
			// The time is written only when showTime is set and a time exists; otherwise the
			// layout's default text stays.
			if (eventDetailData.showTime)
			{
				if (eventDetailData.time != null)
				{
					format.formatTextView((TextView) findViewById(R.id.event_info_time), eventDetailData.time); 
					
				}
			}
		}
		
		// A cached thumbnail is shown at once; on a miss the bitmap arrives later through
		// mainHandler in onImageRetreived.
		if (ThumbnailCache.containsImageForUrl(dataDetail.imageUrl)) {
			format.formatImageView( (ImageView) findViewById(R.id.venue_info_image), ThumbnailCache.cachedImageForUrl(dataDetail.imageUrl));
		} else {
			ThumbnailCache.retreiveImage(mainHandler, dataDetail.imageUrl,  this, id);
		}
		
		// The directions button is tagged for both events and locations.
		findViewById(R.id.venue_info_button_directions).setTag("DIRECTIONS");
		findViewById(R.id.venue_info_button_directions).setOnClickListener(this);
		super.onLoadComplete();
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are ignored; the tag string selects the action.
		if (v.getTag() != null){
			
			if (v.getTag().equals("TICKETS")){
				WebConfigOptions options = new WebConfigOptions ();
				// The cast holds because the TICKETS tag is only set in populate's event branch.
				options.url = ((EventDetailData) dataDetail).ticketUrl;
				options.analyticsMajorRes = "EVENT_TICKETS";
				options.analyticsMinorRes = this.id;
				
				Intent i = new Intent (this, WebActivity.class);
				i.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options);
				startActivity(i);
			}
		
			else if (v.getTag().equals("DIRECTIONS"))
			{
				WebConfigOptions options = new WebConfigOptions ();
				// The map title falls back to the address when the name is empty, e.g. name "" and
				// address "1 Main St" gives "1 Main St".
				options.title = dataDetail.name.equals("") ? dataDetail.address : dataDetail.name;
				options.url = "http://events.example/?id=" + this.id;
				options.enable_geo = true;

				// Analytics use a different major key for events and venues, with the id as the
				// minor value in both cases.
				if (isEvent) {
					options.analyticsMajorRes = "EVENT_MAP";
				} else {
					options.analyticsMajorRes = "MAP_VENUE";
				}
				options.analyticsMinorRes = this.id;

				Intent i = new Intent (this, WebActivity.class);
				i.putExtra(WebActivity.EXTRA_CONFIG_OPTIONS, options);
				startActivity(i);

			}
		}
	}

	@Override
	public int getAnalyticsMajorResource() {
		return isEvent ? R.string.analytics_res_major_event_detail : R.string.analytics_res_major_location_detail;
	}
	@Override
	public String getAnalyticsMinorString() {
		return this.id;
	}

	@Override
	public void onImageRetreived(String url, Bitmap bitmap, Object tag) {

		// The url and tag are not checked, so whichever bitmap arrives is placed in
		// venue_info_image.
		format.formatImageView( (ImageView) findViewById(R.id.venue_info_image), bitmap);
	}
	
	
}
