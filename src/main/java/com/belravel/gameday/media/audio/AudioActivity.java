/*
 * Plays one audio item from the Intent through a MediaPlayer, showing elapsed and remaining time
 * and letting the user scrub with a seek bar. onCreate builds the player and starts asynchronous
 * preparation before calling super.onCreate. onPrepared then starts playback and a background
 * thread that, every half second, maps the player position onto a 0 to 10000 seek bar scale. A
 * seek bar drag stores a target position that is applied with seekTo when the touch ends. The
 * flags prepared, canSeek and userSeeking are shared by the player callbacks, the update thread
 * and the UI thread.
 */
package com.belravel.gameday.media.audio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belravel.common.android.ui.Titlebar;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.ConfigLoader;
import com.belravel.gameday.media.MediaIconFactory;
import com.belravel.gameday.media.MediaItem;
import com.belravel.gameday.media.SerializableMediaItem;
import com.belravel.gameday.social.SocialShareData;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.io.IOException;
import java.util.Formatter;

public class AudioActivity extends YinzMenuActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, ImageCache.ImageCacheListener {
	
	/**
	 * Intent extra keys: EXTRA_ITEM carries a SerializableMediaItem and EXTRA_SOCIAL_DATA a
	 * SocialShareData; the optional analytics key overrides the default analytics major string.
	 */
	public static final String EXTRA_ITEM = "Audio activity extra item";
	public static final String EXTRA_SOCIAL_DATA = "Audio activity extra social share data";
	public static final String EXTRA_ANALYTICS_RES_MAJOR = "Audio Activity Resource Major";
    public static int RES_DRAWABLE_AUDIO_BACKGROUND;
 	public String analyticsMajor;
	
	/**
	 * Seek bar scale: progress is the played fraction of the duration times 10000, so on a 200000
	 * ms track one step is 20 ms.
	 */
	private static final double PROGRESS_MAX = 10000.0;
	
	private static MediaPlayer instance;
	
	private SerializableMediaItem item;
	private View buttonPlay, shareButton, buttonFacebook, buttonTwitter;
	private ImageView backgroundView;
	private TextView timeElapsed, timeRemaining;
	private SeekBar scrubber;
	
	private MediaPlayer player;
	
	/**
	 * userSeeking stops thread updates while the thumb is held; canSeek decides whether a drag is
	 * accepted; prepared tells onClick whether start() can be called or preparation must be
	 * redone; targetProgress holds the drag position until the touch ends.
	 */
	private boolean userSeeking = false;
	private boolean canSeek = false;
	private boolean prepared = false;
	private int targetProgress = 0;
	private ProgressUpdateThread updateThread;
	private String imageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// get item from intent
		Intent i = getIntent();
		item = (SerializableMediaItem) i.getSerializableExtra(EXTRA_ITEM);
		setShareData((SocialShareData) i.getSerializableExtra(EXTRA_SOCIAL_DATA));
                // An analytics major supplied by the caller wins; otherwise the audio default
                // string resource is used.
                if (i.hasExtra(EXTRA_ANALYTICS_RES_MAJOR)) {
                    analyticsMajor = i.getStringExtra(EXTRA_ANALYTICS_RES_MAJOR);
                }
                else {
                    analyticsMajor = this.getResources().getString(R.string.analytics_res_major_audio);
                }
		
		player = new MediaPlayer();
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnCompletionListener(this);
		// The start time is used only to log elapsed milliseconds in the buffering and prepared
		// log lines.
		start = System.currentTimeMillis();
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				DLog.v("OnBufferingUpdate(): "+mp.hashCode() + " : " + (System.currentTimeMillis()-start) + " : " + percent + " : " + Thread.currentThread());
			}
			
		});
                
                // Preparation is asynchronous: this call returns at once, and onPrepared or
                // onError reports the outcome later.
                initPlayer();
                
		super.onCreate(savedInstanceState);
		showSpinner();
                config();
      }
        
	/**
	 * Reads the background image URL from the audio_config entry and requests it, with this
	 * activity as the listener so onImageRetreived gets the result; the title bar refresh is
	 * posted to the UI thread.
	 */
	private void config() {
            String config = "audio_config";
            imageUrl = ConfigLoader.retrieveConfig(config).getTextForChild("Background");
            ImageCache.retreiveImage(mainHandler, imageUrl, this, null);
            
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    
                    DLog.v("SETTING LOADDED DATA");
                    populateTitlebar();
                }
                
            });
	}
        
        @Override
	public void onImageRetreived(String url, final Bitmap image, Object detail) {
            
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    
                    DLog.v("Image callback");
                    if(image != null)
                        backgroundView.setImageBitmap(image);
                }
                
            });
                
	}
	
	@Override
	protected void onDestroy() {
		DLog.v("Calling onDestroy() in AudioActivity");
		releaseMediaPlayer();
		super.onDestroy();
	}
	
	
	/**
	 * Besides freeing the player, setting player to null makes ProgressUpdateThread's loop end at
	 * its next check.
	 */
	private void releaseMediaPlayer() {
		if(player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	protected void onResume() {
		 // prepared is checked first, so a player that is still preparing is not asked whether it
		 // is playing.
		 if (prepared && player.isPlaying()) {
			 startUpdateThread();
		 }
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Only the progress updates stop here; the player is not paused.
		stopUpdateThread();
		super.onPause();
	}

	@Override
    protected void populateTitlebar() {
		super.populateTitlebar();
		titlebar.setCenterTitleAndWidth(item.title, Titlebar.LABEL_WIDTH_ONE_BUTTON);
	}
	
	/**
	 * The generic audio bitmap fills the background until the configured image arrives; bg and
	 * backgroundView refer to the same view id, so the fetched image replaces it.
	 */
	@Override
	protected void populateViews() {
		
		setContentView(R.layout.audio_activity);
		
		ImageView bg = (ImageView) findViewById(R.id.audio_background);
		bg.setImageBitmap(MediaIconFactory.getGenericBitmap(this, MediaItem.Type.AUDIO));
		
		timeElapsed = format.formatTextView(this, R.id.audio_time_elapsed, "00:00");
		timeRemaining = format.formatTextView(this, R.id.audio_time_remaining, "-00:00");
		
		scrubber = (SeekBar) findViewById(R.id.audio_scrubber);
		scrubber.setOnSeekBarChangeListener(this);
		scrubber.setMax((int) PROGRESS_MAX);
		
		buttonPlay = findViewById(R.id.audio_button_play);
		buttonPlay.setOnClickListener(this);
		shareButton = findViewById(R.id.audio_share_button);
		shareButton.setOnClickListener(this);
		buttonTwitter = findViewById(R.id.audio_twitter_button);
		buttonTwitter.setOnClickListener(this);
		
		backgroundView = (ImageView) findViewById(R.id.audio_background);
	}
	
	/**
	 * Resets the player, then points it at item.url: with Config.CANNED through a parsed Uri and
	 * this context, otherwise as a plain path string. Failures are only logged and prepared stays
	 * false, so the next tap on play retries preparation.
	 */
	private void initPlayer() {
		try {
			DLog.v("Trying url: " + item.url);
                        if(Config.CANNED) {
                            player.reset();
                            player.setDataSource(this, Uri.parse(item.url));
                        } else {
                            player.reset();
                            player.setDataSource(item.url);
                        }
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			DLog.e("Error setting data source", e);
		} catch (IllegalStateException e) {
			DLog.e("Error setting data source", e);
		} catch (IOException e) {
			DLog.e("Error setting data source", e);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Play toggles: a playing player is paused and its updates stopped; a prepared, idle
		// player resumes; an unprepared player is prepared again, with the spinner shown until
		// onPrepared or onError.
		if(v.equals(buttonPlay)) {
			// change state of play button and handle playing
			if(player.isPlaying()) {
				buttonPlay.setBackgroundResource(R.drawable.audio_play_state);
				player.pause();
				stopUpdateThread();
			} else {
				if(prepared) {
					buttonPlay.setBackgroundResource(R.drawable.audio_pause_state);
					player.start();
					startUpdateThread();
				} else {
					initPlayer();
					postShowSpinner();
				}
			}
		}
		else if(v.equals(shareButton))
			Popup.sharePopup(this, this);
		else if(v.equals(buttonTwitter))
			shareOnTwitter();
		
		// The superclass also receives every click, including the ones handled above.
		super.onClick(v);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		postHideSpinner();
		DLog.v("Error: what: " + what + " extra: " + extra);
		boolean errorHandled = true;
		// Code -38 is only logged and reported as handled, with no popup. Any other code shows the
		// popup and returns false, which per the MediaPlayer contract leads to onCompletion being
		// called.
		if(what == -38) {
			DLog.v("FOund error -38.  Not showing popup.");
		} else {
			Popup.popup(this, "Error Loading Audio", "There was a problem loading this audio file.  Please check your connection and try again.");
			errorHandled = false;
		}
		return errorHandled;
	}

	private long start;

	@Override
	public void onPrepared(MediaPlayer mp) {
		DLog.v("Calling onPrepared(): " + " : " + mp.hashCode() + " : " + (System.currentTimeMillis()-start) + " : " +Thread.currentThread());
		// Preparation finished: seeking is now allowed and playback starts at once, without
		// waiting for a tap.
		prepared = true;
		canSeek = true;
		postHideSpinner();
		buttonPlay.setBackgroundResource(R.drawable.audio_pause_state);
		player.start();
		startUpdateThread();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		canSeek = true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		DLog.v("Calling onComplete()");
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// A user drag is stored in targetProgress when seeking is allowed; otherwise the bar snaps
		// back to the player's current fraction of the duration.
		if(fromUser) {
			if(canSeek) {
				this.targetProgress = progress;
			} else {
				int targetProgress = (int) (((double)player.getCurrentPosition() / player.getDuration()) * PROGRESS_MAX);
				scrubber.setProgress(targetProgress);
			}
		}
		
		// Labels come from the bar position, not the player. Example: 185000 ms duration, progress
		// 5000 gives elapsed 92500 ms, elapsed_seconds 92, remaining (185-92)*1000 = 93000, shown
		// as 01:32 and -01:33. Rounding to whole seconds first keeps the two labels summing to the
		// duration.
		double percent = progress / PROGRESS_MAX;
		
		final int elapsed = (int) (player.getDuration() * percent);
		
		int elapsed_seconds = elapsed/1000;
		int duration_seconds = player.getDuration()/1000;
		final int remaining = (duration_seconds-elapsed_seconds)*1000;
		final int elapsedCoarse = elapsed_seconds*1000;
		
		runOnUiThread(new Runnable(){
			public void run() {
				timeElapsed.setText(timeText(elapsedCoarse));
				timeRemaining.setText(new StringBuilder().append('-').append(timeText(remaining)).toString());
			}
		});
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		userSeeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		userSeeking = false;
		
		// Applies the last stored drag position: targetProgress 2500 on a 200000 ms track seeks to
		// 50000 ms.
		double percent = targetProgress / PROGRESS_MAX;
		double milliseconds = player.getDuration() * percent;
		player.seekTo((int) milliseconds);
		
	}
	
	/**
	 * Formats milliseconds as zero-padded mm:ss and drops leftover milliseconds. Minutes are not
	 * wrapped into hours, so 3725000 ms gives 62:05.
	 */
	private static String timeText(int p) {
		
		StringBuilder sb = new StringBuilder();
		Formatter f = new Formatter(sb);
		
		int min = p/(60*1000);
		p -= min*60*1000;
		int sec = p/1000;
		
		f.format("%02d:%02d", min, sec);
		
		return sb.toString();
	}
	
	/**
	 * Keeps at most one update thread: an existing one is interrupted before a new one starts.
	 */
	private void startUpdateThread() {
		if(updateThread != null) {
			stopUpdateThread();
		}
		
		updateThread = new ProgressUpdateThread();
		updateThread.start();
	}
	
	private void stopUpdateThread() {
		if(updateThread != null) {
			// Interrupting wakes the thread from its sleep so it leaves its loop; nulling the
			// field records that none is running.
			updateThread.interrupt();
			updateThread = null;
		}
	}
	
        @Override
        protected String getAnalyticsMajorString() {
            return analyticsMajor;
        }
        @Override
        protected String getAnalyticsMinorString() {
            return item.id;
        }
	/**
	 * Polls the player off the UI thread every 500 ms and posts the scaled position to the seek
	 * bar. It ends when interrupted or when player becomes null. Updates are skipped while the
	 * user holds the thumb or before seeking is allowed, so a drag is not overwritten.
	 */
	private class ProgressUpdateThread extends Thread {
		static final long updatePeriodMillis = 500L;
		
		public void run() {
			while(player != null) {
				try {
					sleep(updatePeriodMillis);
				} catch (InterruptedException e) {
					break;
				}
				// Checked again because the player can be released during the sleep.
				if(player != null) {
					double percent = (double) player.getCurrentPosition() / player.getDuration();
					final int progress = (int) (percent * PROGRESS_MAX);
					
					runOnUiThread(new Runnable() {
						public void run() {
							if(!userSeeking && canSeek && scrubber != null) {
								scrubber.setProgress(progress);
							}
						}
					});
				}
			}
		}
	}
}
