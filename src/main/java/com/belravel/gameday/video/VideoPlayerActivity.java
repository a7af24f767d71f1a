/*
 * Plays a video named in intent extras, optionally preceded by a pre-roll ad, and reports playback
 * to analytics. onCreate reads the extras and calls setup with the ad URL. initVideoPlayer plays
 * the ad, or the main URL when there is no ad, and onCompletion switches from the ad to the main
 * video, then finishes after the main video ends. The adHasPlayed flag marks that the main video
 * is loaded; it gates the progress thread, the begin and complete media events and video tracking.
 * ProgressReportingThread polls the VideoView in the background and sends quarter milestones; it
 * is stopped in onPause and restarted in onResume.
 */
package com.belravel.gameday.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.TealiumManager;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.util.DLog;
import com.belravel.gameday.live.FencedCameraSelectionActivity;
import com.belravel.gameday.media.MediaItem;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;
import com.belravel.sobek.agent.android.trackers.VideoTrackerCallbacks;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends YinzActivity 
implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
{
	// -- Public Constants ----------------------------------- //

	public static final String EXTRA_URL 					= "Video player activity extra url";

	/**
	 * Optional pre-roll; when absent the main video plays straight away.
	 */
	public static final String EXTRA_AD_URL 				= "Video player activity ad url";
	public static final String EXTRA_IS_LIVE 				= "Video player activity extra boolean is live";

	public static final String EXTRA_ITEM_SOURCE_ID = "Video player activity extra item source id";

	public static final String EXTRA_ANALYTICS_MAJOR_RES = "Video player activity extra analytics major res";
	public static final String EXTRA_ANALYTICS_MINOR_RES = "Video player activity extra analytics minor res";
	public static final String EXTRA_ANALYTICS_VIDEO_TITLE = "Video player activity extra analytics video title";



	// -- Private Data --------------------------------------- //

	private VideoTrackerCallbacks sobekCallback;

	private String url;
	private String ad_url;
	/**
	 * False while the ad plays; becomes true once the main video is the one loaded.
	 */
	private boolean adHasPlayed = false;
	private String analyticsMajorRes;
	private String analyticsMinorRes;

	private boolean isLiveStream;
	private String item_source_id;
	private MediaItem mItem;

	private ProgressSpinner spinner;
	private View spinnerFrame;
	private VideoView videoView;


	private String video_title;

	/**
	 * Null whenever no thread runs; startReportThread and stopReportThread keep it so, and
	 * onResume relies on that to decide whether to restart.
	 */
	private ProgressReportingThread reportThread;
	// The next milestone outlives each report thread, so a thread restarted on resume goes on from it.
	private int next_report_percent = 25;



	// -- Lifecycle ------------------------------------------ //

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{  
		// Fields are filled before super.onCreate, so any base-class call to the analytics getters
		// during creation already sees them.
		Intent i = getIntent();
		
		url 				= i.getStringExtra(EXTRA_URL);
		ad_url			 	= i.getStringExtra(EXTRA_AD_URL);

		DLog.v("PREROLL", "Found ad url: " + ad_url);
		analyticsMajorRes 	= i.getStringExtra(EXTRA_ANALYTICS_MAJOR_RES);
		analyticsMinorRes 	= i.getStringExtra(EXTRA_ANALYTICS_MINOR_RES);

		// Always true here, so the tracking branch in initVideoPlayer depends only on the tracking
		// switch and adHasPlayed.
		isLiveStream 		= true;
		item_source_id 		= i.getStringExtra(EXTRA_ITEM_SOURCE_ID);

		// A missing title extra becomes an empty string rather than null for the video_id variable
		// and page detail.
		if(i.hasExtra(EXTRA_ANALYTICS_VIDEO_TITLE))
		{
			video_title = i.getStringExtra(EXTRA_ANALYTICS_VIDEO_TITLE);
		}
		else
		{
			video_title = "";
		}

		super.onCreate(savedInstanceState);


		// Starts with the ad URL; a null ad URL makes initVideoPlayer fall through to the main
		// video.
		setup(ad_url);
		
		String analytics_res_major_vod = getResources().getString(R.string.analytics_res_major_video_vod);
		String analytics_res_major_live_media = getResources().getString(R.string.analytics_res_major_live_media_video);
		String analytics_res_major_video_live = getResources().getString(R.string.analytics_res_major_video_live_play);
		String analytics_res_major_live_media_replay = getResources().getString(R.string.analytics_res_major_video_replay_play);
	}

	private void setup(String url)
	{
		setContentView(R.layout.video_player_activity);

		spinner 			= (ProgressSpinner) super.findViewById(R.id.video_activity_spinner);
		spinnerFrame 		= super.findViewById(R.id.video_activity_spinner_frame);

		videoView = (VideoView) findViewById(R.id.video_player_video);

		initVideoPlayer(url);
	}

	/**
	 * The parameter shadows the url field. A null argument before the ad has played selects the
	 * main url and sets adHasPlayed, so a missing ad is treated like one that already finished.
	 * Example: no ad extra gives setup(null), then the main video, the report thread and
	 * VIDEO_BEGIN. With an ad, the ad plays first and onCompletion calls back here with the main
	 * url.
	 */
	private void initVideoPlayer(String url)
	{
		if (videoView != null)
		{	
			if(url == null && !adHasPlayed)
			{
				adHasPlayed = true;
				url = this.url;
			}
			try
			{
				// Tracking starts only for the main video, always on the main url; tracker
				// exceptions are caught so playback setup continues.
				if(FencedCameraSelectionActivity.SOBEK_TRACKING_ENABLED)
				{
					if(isLiveStream)
					{
						if(adHasPlayed)
						{
							sobekCallback = FencedCameraSelectionActivity.sobekAgent.getVideoTracker().startTracking(videoView, this.url, 5, TimeUnit.SECONDS);
						}
					}
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			videoView.setMediaController(new MediaController(this));
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			videoView.setOnErrorListener(this);		

			// Config.CANNED chooses between loading the same string as a parsed URI or as a path.
			if(Config.CANNED)
			{
				videoView.setVideoURI(Uri.parse(url));
			}
			else
			{
				videoView.setVideoPath(url);
			}		

			showSpinner();

			videoView.start();

			// The begin event and progress reporting apply only to the main video. Resetting the
			// milestone to 25 makes each newly loaded video start from its first quarter.
			if(adHasPlayed)
			{
				next_report_percent = 25;
				startReportThread();

				HashMap<String, String> variables = new HashMap<String, String>();
				variables = addTealiumMediaVariables(variables);
				TealiumManager.reportMediaEvent(TealiumManager.MediaReportingType.VIDEO_BEGIN, variables, tealium);
			}
		}
	}	


	@Override
	protected void onStop() 
	{
		videoView.stopPlayback();

		super.onStop();
	}


	@Override
	protected void onResume() 
	{
		super.onResume();

		// Restart the progress reporting stopped in onPause.
		if(adHasPlayed && reportThread == null)
		{
			startReportThread();
		}
	}


	@Override
	protected void onPause() 
	{
		videoView.pause();
		
		// Only the main video has a report thread; stopping nulls the field, which lets onResume
		// start a fresh one.
		if(adHasPlayed)
		{
			stopReportThread();
		}
		
		super.onPause();
	}


	
	@Override
	protected void onDestroy() 
	{
		try
		{
			if(FencedCameraSelectionActivity.SOBEK_TRACKING_ENABLED)
			{
				// Tracking is stopped only if it was started, that is, if sobekCallback was set
				// while the main video loaded.
				if(FencedCameraSelectionActivity.SOBEK_TRACKING_ENABLED && sobekCallback != null)
				{
					FencedCameraSelectionActivity.sobekAgent.getVideoTracker().stopTracking();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}
	
	// -- Activity Overrides --------------------------------- //

	@Override
	protected String getAnalyticsMajorString() 
	{
		return analyticsMajorRes; 
	}


	@Override
	protected String getAnalyticsMinorString() 
	{
		return analyticsMinorRes;
	}

	// -- Spinner Management -------------------------------- //

	protected void showSpinner()
	{
		if(spinnerFrame != null && spinner != null)
		{
			spinnerFrame.setVisibility(View.VISIBLE);
			spinner.startAnimation();		
		}
	}


	protected void hideSpinner()
	{
		if(spinnerFrame != null && spinner != null)
		{
			spinnerFrame.setVisibility(View.GONE);
			spinner.stopAnimation();
		}
	}


	protected void postShowSpinner()
	{
		runOnUiThread(new Runnable(){
			public void run() {
				showSpinner();
			}
		});
	}


	protected void postHideSpinner()
	{
		runOnUiThread(new Runnable(){
			public void run() {
				hideSpinner();
			}
		});
	}


	// -- MediaPlayer Event Listeners ------------------------- //

    public boolean onError(MediaPlayer mp, int what, int extra) {

		try
		{
			if(FencedCameraSelectionActivity.SOBEK_TRACKING_ENABLED && sobekCallback != null)
			{
				sobekCallback.onError(what, extra);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		postHideSpinner();
		// Returning false reports the error as not handled by this listener, leaving any further
		// handling to the player.
		return false;
	}


	public void onPrepared(MediaPlayer mp) {
		try
		{
			if(FencedCameraSelectionActivity.SOBEK_TRACKING_ENABLED && sobekCallback != null)
			{
				sobekCallback.onPrepared(mp);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Hides the spinner shown in initVideoPlayer, posted to the UI thread like the error path.
		postHideSpinner();
	}


	public void onCompletion(MediaPlayer mp) {

		try
		{
			if(FencedCameraSelectionActivity.SOBEK_TRACKING_ENABLED && sobekCallback != null) {
				sobekCallback.onCompletion();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		// A completion with adHasPlayed false is the ad ending: flip the flag and load the main
		// url. Otherwise the main video has ended, so VIDEO_COMPLETE is sent and the activity is
		// removed from NavigationManager and finished.
		if(!adHasPlayed)
		{
			adHasPlayed = true;
			initVideoPlayer(url);
		}

		else
		{
			if(adHasPlayed)
			{
				HashMap<String, String> variables = new HashMap<String, String>();
				variables = addTealiumMediaVariables(variables);
				TealiumManager.reportMediaEvent(TealiumManager.MediaReportingType.VIDEO_COMPLETE, variables, tealium);				
			}

			NavigationManager.removeActivity(this);
			finish();

		}

	}

	

	
	/**
	 * Reporting for Progress playback tagging
	 */
	public class ProgressReportingThread extends Thread
	{
		/**
		 * Poll interval: two progress checks per second.
		 */
		static final long updatePeriodMillis = 500; // 2Hz update
		private double current_percent;
		private int progress_report_increment = 25;
		@Override
		public void run()
		{
			while(videoView != null)
			{
				try
				{
					sleep(updatePeriodMillis);
				}
				catch (InterruptedException e)
				{
					// The interrupt from stopReportThread ends the thread while it sleeps.
					return;
				}
				if(videoView == null)
				{
					return;
				}
				// Example: 30000 ms of 120000 ms gives 25.0, which is not above 25, so nothing is
				// sent. At 30500 ms it is about 25.4, so 25 is reported and the next target
				// becomes 50.
				current_percent = (double) videoView.getCurrentPosition() / (double) videoView.getDuration();
				current_percent *= 100.0;
				
				boolean playing = false;
				try {
					playing = videoView.isPlaying();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				DLog.v("Reporting thread update: Is playing: " + playing + " current progress: " + current_percent + " next update: " + next_report_percent);


				// Strictly greater, and the target advances after each report, so each milestone
				// is sent once per video.
				if(playing && current_percent > next_report_percent )
				{
                    // Progress at or above 100 sends nothing, so only 25, 50 and 75 are reported;
                    // the end is reported by onCompletion instead.
                    if(current_percent < 100.0) {
                        HashMap<String, String> variables = new HashMap<String, String>();
                        variables = addTealiumMediaVariables(variables);
                        TealiumManager.reportMediaEvent(TealiumManager.MediaReportingType.VIDEO_PROGRESS, next_report_percent, variables, tealium);
                        next_report_percent += progress_report_increment;
                    }
				}
			}
		}
	}
	
	/**
	 * Interrupts and drops any existing thread before starting a new one.
	 */
	private void startReportThread()
	{
		if(reportThread != null)
		{
			stopReportThread();
		}
		
		reportThread = new ProgressReportingThread();
		reportThread.start();		
	}	


	private void stopReportThread()
	{
		if(reportThread != null)
		{
			reportThread.interrupt();
			reportThread = null;
		}
	}	


	/**
	 * Page views carry the same video_id and player name as the media events.
	 */
	@Override
	protected HashMap<String, String> getTealiumPageViewVariables(HashMap<String, String> variables, String yc_res_major)
	{
		super.getTealiumPageViewVariables(variables, yc_res_major);

		addTealiumMediaVariables(variables);

		return variables;
	}


	/**
	 * Mutates and returns the same map; a null map is returned unchanged.
	 */
	private HashMap<String, String> addTealiumMediaVariables(HashMap<String, String> variables)
	{
		if(variables != null)
		{
			variables.put("video_id", video_title);
			variables.put("video_player_name", "app video player");
		}

		return variables;
	}
	

	@Override
	protected String getAdobePageDetail()
	{
		// The video title doubles as the page detail, empty when no title extra was given.
		return video_title;
	}
}
