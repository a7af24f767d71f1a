/*
 * Shows the camera angles for live or replay video as a grid, gated by whether the user is inside
 * the venue. The intent's extras fix the mode and the loader id before the superclass starts. A
 * venue check then posts an overlay update and a refresh, which dispatches the camera loader. The
 * loader's node callback builds CameraData, and its populate callback lays out two angles per row
 * and records each button and thumbnail view in maps. It fetches thumbnails from ImageCache or
 * straight from a content URI. Tapping a button starts the video player with that angle's url and
 * extras chosen by the mode.
 */
package com.belravel.gameday.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.fragment.support.SupportDataLoader;
import com.belravel.common.android.location.LocationCache;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.gameday.highlights.GeoFencedVenueActivity;
import com.belravel.gameday.video.VideoPlayerActivity;
import com.belravel.nba.allstar.R;
import com.belravel.sobek.agent.android.SobekAgent;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FencedCameraSelectionActivity extends GeoFencedVenueActivity implements View.OnClickListener, ImageCache.ImageCacheListener {
	/**
	 * The presence of this extra alone selects Replay mode, and its value becomes the replay id
	 * used in the loader id and the analytics minor string.
	 */
	public final static String EXTRA_REPLAY_ID = "Camera seelction extra replay id";
	public final static String EXTRA_REPLAY_TITLE = "Camera seelction extra replay title";
	public final static String EXTRA_GAME_ID = "Camera selection activity extra game id";
	public static String LIVE_CAMERAS_TITLE =  null;
	public final static String EXTRA_PARAMETER = "Camera Selection extra parameter";
		
	private enum Mode {Live, Replay};
	
	public static SobekAgent sobekAgent = null;
	
	public static boolean SOBEK_TRACKING_ENABLED = false;
	
	/**
	 * When non-empty it is shown in the description view above the grid; when empty that view is
	 * hidden.
	 */
	public static String DESCRIPTION_TEXT = "";
	
	public static boolean MULTICAST_DEMO = false;
	
	private TextView titlebarButtonLeft,titlebarButtonCenter;
	private TextView titlebarButtonRight;
	
	/**
	 * Set once in onCreate from whether the intent carries EXTRA_REPLAY_ID; it selects the loader
	 * id, the player extras and the analytics resources.
	 */
	private Mode mode;
	private String replayId;
	private String replayTitle;
	private String gameId;
	private String extra_parameter;
	
	private ViewGroup buttonFrame;
	/**
	 * Maps each row button to the angle it plays; onClick treats any view found here as a camera
	 * button.
	 */
	private Map<View,CameraAngle> buttonMap;
	/**
	 * Lets a thumbnail that arrives later be drawn into the image view made for its angle.
	 */
	private Map<CameraAngle,ImageView> thumbMap;
	
	/**
	 * Null until the first load; while null, handleOverlay shows a fixed message instead of the
	 * feed's text.
	 */
	private CameraData data;
	
	private SupportDataLoader cameraLoader;
	private SupportDataLoader.LoadFunctionWrapper cameraWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Mode, ids and buttonMap are set before super.onCreate runs, so they are ready for the
		// loader and click code.
		final Intent intent = super.getIntent();
		if (intent.hasExtra(EXTRA_REPLAY_ID)) {
			mode = Mode.Replay;
			replayId= intent.getStringExtra(EXTRA_REPLAY_ID);
			replayTitle= intent.getStringExtra(EXTRA_REPLAY_TITLE);
		} else {
			mode = Mode.Live;
			// Live mode stores empty strings, so getLoadingId concatenation and the analytics
			// minor string do not work with null.
			replayId= "";
			replayTitle="";
		}
		if(intent.hasExtra(EXTRA_GAME_ID)){
			gameId = intent.getStringExtra(EXTRA_GAME_ID);
		}else{
			gameId = "";
		}
		
		if(intent.hasExtra(EXTRA_PARAMETER)){
			extra_parameter = intent.getStringExtra(EXTRA_PARAMETER);
		}else{
			extra_parameter = "";
		}
		
		buttonMap = new HashMap<View,CameraAngle>();
		
		super.onCreate(savedInstanceState);
		
		// Not forced, so a fresh cached location that already places the user in the venue lets
		// the screen open without a new location request.
		initiateVenueCheck(false);

		startSobekTracking(15,TimeUnit.SECONDS);
	}
	
	//Attempt the venue check unless a fresh cached location already places the user in the venue
	private void initiateVenueCheck(boolean force_update) {
		// bypassCache ends up true exactly when the user is not currently in the venue.
		boolean bypassCache = false;
		if(!userIsInVenue()){
			bypassCache = true;
		}
		
		// The check is skipped only when it is not forced, the venue has 4G, the cached location is
		// still fresh and the user is already in the venue. Otherwise it runs, and ignores the cache
		// whenever the user is not in the venue.
		if(!force_update && BaseConfig.VENUE_HAS_4G && !LocationCache.isExpired(this, CACHE_EXPIRATION_MILLIS) && !bypassCache){
			return ;
		}
		
		performVenueCheck(true, true, bypassCache, force_update);
	}
	
	//Runs the venue check and refreshes the overlay and content once the location is updated
	private void performVenueCheck(final boolean enableLBSPopups, final boolean showSpinner, final boolean bypassCache, final boolean force_update) {
		final GeoFencedVenueActivity.LocationUpdateListener listener = new GeoFencedVenueActivity.LocationUpdateListener() {

			@Override
			public void onLocationUpdated(final boolean locationRequestMade, final boolean success) {
				// Posted with runOnUiThread so the overlay views and the loader dispatch are
				// touched on the UI thread, whichever thread reports the location.
				FencedCameraSelectionActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						handleOverlay();
						refresh(false);
					}
				});
			}
		};
		
		if(force_update){
			DLog.v("Called FORCED venue check");
			super.venueCheckForceUpdate(enableLBSPopups, showSpinner, listener, bypassCache);
		}else{
			DLog.v("Called venue check");
			super.venueCheck(enableLBSPopups, showSpinner, listener, bypassCache);
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {

		stopSobekTracking();
		
		super.onDestroy();
	}

	@Override
	protected void initLoaders() {
		// Loader id 0; with no loading URL, it uses the LOADING_PATH_CAMERAS path resource keyed
		// by getLoadingId.
		cameraLoader = new SupportDataLoader(0,this) {

			@Override
			protected String getLoadingUrl() {
				return null;
			}

			@Override
			protected int getLoadingPath() {
				return R.string.LOADING_PATH_CAMERAS;
			}

			@Override
			protected String getLoadingId() {
				String loadingId;
				switch (mode) {
				case Live:
					loadingId = "";
					break;
				case Replay:
					loadingId = replayId;
					break;
				default:
					loadingId = "";
				}
				
				// Example: Replay with replay id "r1" and extra parameter "x" gives "r1x"; Live
				// with no parameter gives "".
				return loadingId + extra_parameter;
			}

			@Override
			protected boolean loadRequired() {
				// Always true, so every dispatch loads again rather than reusing earlier data.
				return true;
			}
			
		};
		cameraWrapper = new SupportDataLoader.LoadFunctionWrapper() {

			@Override
			public void populateCallback() {
				// Builds the grid from data, then hides the spinner.
				populate();
				postHideSpinner();
			}

			@Override
			public void loadCallback(Node n) {
				// Stores the parsed feed in data, which populate and handleOverlay read.
				loadWithNode(n);
			}

			@Override
			public void loadJSONCallback(String json) {
				
			}
			
		};
	}
	
	@Override
	protected void dispatchLoaders() {
		// Notifies the base class that a load is starting, then dispatches the loader with
		// location parameters reported.
		super.onLoadBegin();
		
		cameraLoader.reportLocationParameters(true);
		cameraLoader.dispatchLoad(cameraWrapper,true);
	}
	
	protected void loadWithNode(Node n) {
		data = new CameraData(n);
	}
	
	@Override 
	protected void populateViews(){
		// Only the static layout is built here; the angle rows are added by populate once data has
		// loaded.
		setContentView(R.layout.camera_selection_activity);
		
		final TextView tv = (TextView)findViewById(R.id.camera_selection_activity_text);
		if (DESCRIPTION_TEXT.length() > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(DESCRIPTION_TEXT);
		} else {
			tv.setVisibility(View.GONE);
		}

		buttonFrame = (ViewGroup)findViewById(R.id.camera_selection_activity_frame);
		
		handleOverlay();
	}
	
	protected void populate() {
		// Clearing the frame and rebuilding both maps lets populate run on every refresh without
		// duplicating rows or keeping buttons from an old layout.
		buttonFrame.removeAllViews();
		buttonMap = new HashMap<View,CameraAngle>();
		thumbMap = new HashMap<CameraAngle,ImageView>();
		
		final View topBar = findViewById(R.id.camera_selection_activity_top_bar);
		if (data.hasTop) {
	        format.formatTextView(topBar, R.id.camera_selection_activity_top_bar_title, data.topTitle);        
	        topBar.setVisibility(View.VISIBLE);
		} else {
	        topBar.setVisibility(View.GONE);
		}
		
		// Two angles per row: with 5 angles, i takes 0, 2 and 4, giving three rows, and the last
		// row shows only a left button while its right button is made invisible.
		for (int i=0;i<data.size();i+=2) {
			final View row = inflate.inflate(R.layout.camera_selection_row, null);
			buttonFrame.addView(row);
			CameraAngle a;
			a = data.get(i);
			
			format.formatTextView(row, R.id.camera_selection_row_label_left, a.title);
			format.formatImageView(row, R.id.camera_selection_row_thumb_left, a.thumb);
			thumbMap.put(a, (ImageView)row.findViewById(R.id.camera_selection_row_thumb_left));
			
			DLog.v("Angle url: " + a.url);
			
			View rowButton = row.findViewById(R.id.camera_selection_row_button_left);
			rowButton.setOnClickListener(this);
			buttonMap.put(rowButton,a);
			
			if (i+1 < data.size()) {
				a = data.get(i+1);
				format.formatTextView(row, R.id.camera_selection_row_label_right, a.title);
				format.formatImageView(row, R.id.camera_selection_row_thumb_right, a.thumb);
				thumbMap.put(a, (ImageView)row.findViewById(R.id.camera_selection_row_thumb_right));
				rowButton = row.findViewById(R.id.camera_selection_row_button_right);
				rowButton.setOnClickListener(this);
				buttonMap.put(rowButton,a);
			} else {
				format.setViewVisibility(row, R.id.camera_selection_row_button_right, View.INVISIBLE);
			}
		}
		
		// A second pass, run after every thumbnail view is in thumbMap, so each image can be
		// placed as soon as it is ready.
		for (final CameraAngle a : data) {
			//Canned photos are decoded directly instead of going through the ImageCache
			if(!BaseConfig.CANNED) {
				// Asynchronous: the angle is passed as the parameter and comes back in
				// onImageRetreived.
				ImageCache.retreiveImage(mainHandler,a.thumbUrl,this,a);
			}else { // handle the canned camera case
				
				InputStream in = null;
				try {
					in = getContentResolver().openInputStream(Uri.parse(a.thumbUrl));
					// If the URI cannot be opened, the catch logs it and the angle keeps its
					// previous thumb.
					a.thumb = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e) {
					DLog.e("Unable to load canned photo from ("+a.thumbUrl+")",e);
				} finally {
					FileSystemUtils.closeQuietly(in);
				}
				
				if(this.thumbMap == null){
					break;
				}
				ImageView thumb = thumbMap.get(a);
				format.formatImageView(thumb, a.thumb);
			}
		}
	}
	
	//Shows or hides the overlay depending on whether the user is in the venue
	private void handleOverlay(){
		DLog.v("***HANDLING overlay for venue status: " + venueStatus());
		
		// In the venue the overlay is hidden; otherwise it is shown with the feed's unavailable
		// text or a default message, and its taps come to onClick.
		if(this.userIsInVenue()){
			this.overlayView.setVisibility(View.GONE);
		}else{
			this.overlayView.setVisibility(View.VISIBLE);
		
			if(data != null) {
				this.overlayLabel.setText(data.unavailable_text);
			}else {
				this.overlayLabel.setText("This feature is only available inside the venue.");		
			}

			ResourceCache.retrieveStringResourceId(this, "live_video_overlay_branding_image");
		
			this.overlayView.setOnClickListener(this);
		}
	}
	
	private void startSobekTracking(final int intervalAmount, final TimeUnit intervalUnits) {
	}
	
	private void stopSobekTracking() {
	}
	
	@Override
	public void onClick(final View v) {
		
		// The refresh button forces a venue check past the cache freshness rule and also reloads
		// the cameras at once, not waiting for the location result.
		if(v.equals(refreshButton)){
			initiateVenueCheck(true);
			refresh(true);
		
		}else if (buttonMap.containsKey(v)) {
			CameraAngle a = buttonMap.get(v);
			final Intent intent = new Intent(this, VideoPlayerActivity.class);
			// Live adds the is-live flag and the angle title alone; Replay prefixes the replay
			// title, so "Game 3" and "Baseline" give "Game 3 - Baseline".
			intent.putExtra("Video player activity extra url", a.url);
			switch (mode) {
			case Live:
				intent.putExtra("Video player activity extra analytics major res",getResources().getString(R.string.analytics_res_major_video_live_play));
				intent.putExtra("Video player activity extra analytics minor res",a.id);
				intent.putExtra("Video player activity extra analytics video title",a.title);
				intent.putExtra("Video player activity extra boolean is live", true);
				break;
			case Replay:
				intent.putExtra("Video player activity extra analytics major res",getResources().getString(R.string.analytics_res_major_video_replay_play));
				intent.putExtra("Video player activity extra analytics minor res",a.id);
				intent.putExtra("Video player activity extra analytics video title",replayTitle + " - " + a.title);
				break;
			default:
				intent.putExtra("Video player activity extra analytics major res",getResources().getString(R.string.analytics_res_major_video_replay_play));
				intent.putExtra("Video player activity extra analytics minor res",a.id);
			}

			DLog.v("Url for replay: " + a.url);
			super.startActivity(intent);
		}
		
		// Every click, whether the refresh button, a camera button or the overlay, is also passed
		// to the superclass handler.
		super.onClick(v);
	}
	
	@Override
	public void onImageRetreived(String url, Bitmap image, Object parameter) {
		// The parameter is the CameraAngle that populate passed to retreiveImage.
		CameraAngle a = (CameraAngle)parameter;
		a.thumb = image;
		// The bitmap is kept on the angle even when thumbMap does not exist yet, and drawn only
		// when it does.
		if(thumbMap != null){
			ImageView thumb = thumbMap.get(a);
			format.formatImageView(thumb, a.thumb);
		}
		
	}

	@Override
	public boolean shouldAutoupdate() {
		return false;
	}

	@Override
	public boolean refresh(boolean bwc) {
		// Every refresh, including the one posted by the venue check listener, dispatches the
		// loader again; the flag is ignored and the result is always true.
		dispatchLoaders();
		return true;
	}
	
    @Override
    public int getAnalyticsMajorResource() {
    	int major;
    	// Live and Replay each have their own resource; any other mode falls back to the replay
    	// one.
    	switch (mode) {
    	case Live:
    		major = R.string.analytics_res_major_cameras_live;
    		break;
    	case Replay:
    		major = R.string.analytics_res_major_cameras_replay;
    		break;
		default:
			major = R.string.analytics_res_major_cameras_replay;
    	}
    	return major;
    }

    @Override
    public String getAnalyticsMinorString() {
    	String minor;
    	// The replay id in Replay mode and an empty string otherwise.
    	switch (mode) {
    	case Live:
    		minor = "";
    		break;
    	case Replay:
    		minor = replayId;
    		break;
		default:
			minor = "";
    	}
    	return minor;
    }
}
