/*
 * Keeps a play, stop and buffer image in step with the static RadioService flags, acting as a
 * RadioServiceListener that the service calls when buffering starts, when playback starts and when
 * it stops. Every visibility change goes through setViewVisibility, so it is applied on the UI
 * thread whichever thread the callback arrives on. While buffering, startRadioAnimation runs an
 * animation on the buffer image, and onAnimationEnd restarts it until the service leaves
 * buffering, then sets the final images. updateRadioButtonState resyncs the images from the flags
 * without waiting for a callback.
 */
package com.belravel.common.android.radio;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;

// passively listens to a radio service
// handles updating photo in the event of animation
public class RadioButtonListener implements RadioService.RadioServiceListener,
		Animation.AnimationListener {

	/**
	 * Passed straight to AnimationUtils.loadAnimation, so it must hold a real anim resource id
	 * before startRadioAnimation runs.
	 */
	public static int RESOURCE_ID_RADIO_ANIMATION = 0;

	protected Activity parent;

	public View button;
	public ImageView play, // View seen if radio is NOT playing
			stop, // View seen if radio IS playing
			buffer; // View seen in between play/stop states
	public Stream stream;

	/**
	 * True from startRadioAnimation until onStarted cancels the loop or onAnimationEnd sees that
	 * the service has left buffering.
	 */
	protected boolean animating = false;
	protected Animation radioBufferingAnimation;

	protected String analyticsKey;

	protected RadioButtonListener menuListener;

	public RadioButtonListener(Activity parent, View button, ImageView play,
			ImageView stop, ImageView buffer, Stream s) {
		this.button = button;
		this.play = play;
		this.stop = stop;
		this.buffer = buffer;
		stream = s;
		this.parent = parent;
	}

	/**
	 * Makes the same assignments as the constructor, so one listener can be pointed at new views
	 * and a new stream without re-registering with RadioService; animating is left unchanged.
	 */
	public void setButtonData(Activity parent, View button, ImageView play,
			ImageView stop, ImageView buffer, Stream s) {
		this.button = button;
		this.play = play;
		this.stop = stop;
		this.buffer = buffer;
		stream = s;
		this.parent = parent;
	}

	@Override
	public void onBufferingStarted() {
		DLog.v("Radio", "onBufferingStarted in Parent RadioButtonlistener");
		setViewVisibility(buffer, View.VISIBLE);
		// With RESOURCE_VERSION 2 or higher the play image is hidden while buffering, so only the
		// buffer image shows; lower versions keep play visible.
		setViewVisibility(play, (BaseConfig.RESOURCE_VERSION >= 2 ? View.INVISIBLE
				: View.VISIBLE));
		setViewVisibility(stop, View.INVISIBLE);
	}

	/**
	 * Null views are skipped. post puts the change on the view's queue, so changes from service or
	 * animation callbacks are applied in order on the UI thread.
	 */
	protected void setViewVisibility(final View v, final int state) {
		if (v != null) {
			v.post(new Runnable() {

				@Override
				public void run() {
					v.setVisibility(state);
				}
			});
		}
	}

	@Override
	public void onStopped(RadioService.RadioStoppageReason reason) {
		setViewVisibility(buffer, View.INVISIBLE);
		setViewVisibility(play, View.VISIBLE);
		setViewVisibility(stop, View.INVISIBLE);

		DLog.v("Radio", "onStopped in Parent RadioButtonlistener: reason: "
				+ reason);
	}

	public void updateRadioButtonState() {
		// PLAYING is tested first and wins if both flags are set.
		if (RadioService.PLAYING) {
			DLog.v("Radio", "Found radio PLAYING and updating.");
			setViewVisibility(play, View.INVISIBLE);
			setViewVisibility(buffer, View.INVISIBLE);
			setViewVisibility(stop, View.VISIBLE);
		} else if (RadioService.BUFFERING) {
			DLog.v("Radio", "Found radio BUFFERING and updating.");
			setViewVisibility(play,
					(BaseConfig.RESOURCE_VERSION >= 2 ? View.INVISIBLE
							: View.VISIBLE));
			setViewVisibility(buffer, View.VISIBLE);
			setViewVisibility(stop, View.INVISIBLE);
		} else {
			DLog.v("Radio", "Found radio NOT PLAYING and updating.");
			setViewVisibility(play, View.VISIBLE);
			setViewVisibility(buffer, View.INVISIBLE);
			setViewVisibility(stop, View.INVISIBLE);
		}
	}

	@Override
	public void onStarted() {
		if (animating) {
			if (radioBufferingAnimation != null) {
				radioBufferingAnimation.cancel();
				if (buffer != null) {
					// detaches the animation from the view
					buffer.setAnimation(null);
				}
				animating = false;
			}
		}
		setViewVisibility(buffer, View.INVISIBLE);
		setViewVisibility(play, View.INVISIBLE);
		setViewVisibility(stop, View.VISIBLE);

		DLog.v("Radio", "onStarted in Parent RadioButtonlistener");
	}

	/**
	 * Does nothing unless both the buffer view and the activity are set; each call loads a new
	 * Animation, which replaces the one onAnimationEnd compares against.
	 */
	public void startRadioAnimation() {
		if (buffer != null) {
			if (parent != null) {
				animating = true;
				radioBufferingAnimation = AnimationUtils.loadAnimation(parent,
						RESOURCE_ID_RADIO_ANIMATION);
				radioBufferingAnimation.setAnimationListener(this);
				buffer.startAnimation(radioBufferingAnimation);
				setViewVisibility(play,
						(BaseConfig.RESOURCE_VERSION >= 2 ? View.INVISIBLE
								: View.VISIBLE));
			}
		}
	}

	@Override
	public void onAnimationEnd(Animation a) {
		// End events from replaced animations are ignored. While still buffering, the loop
		// restarts only if the buffer view is on screen; otherwise it stops with animating still
		// true until onStarted resets it.
		if (a.equals(radioBufferingAnimation)) {
			if (RadioService.BUFFERING) {
				if (buffer.isShown()) {
					startRadioAnimation();
				}
			} else if (RadioService.PLAYING) {
				DLog.v("Radio",
						"onAnimationEnd in radiobuttonlistener, PLAYING");
				setViewVisibility(buffer, View.INVISIBLE);
				setViewVisibility(play, View.INVISIBLE);
				setViewVisibility(stop, View.VISIBLE);
				animating = false;
			} else {
				DLog.v("Radio",
						"onAnimationEnd in radiobuttonlistener, NOT PLAYING");
				setViewVisibility(buffer, View.INVISIBLE);
				setViewVisibility(play, View.VISIBLE);
				setViewVisibility(stop, View.INVISIBLE);
				animating = false;
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
	}

	public String getStreamAnalyticsMajorString() {
		return null;
	}

	/**
	 * Joins the major string and the stream id with slashes, and a non-null result always ends in
	 * a slash: major "radio" with id "7" gives "radio/7/", and an empty id gives "radio/". A null
	 * or empty major with no id gives null.
	 */
	private String getAnalyticsGanString() {
		String major = getStreamAnalyticsMajorString();
		String minor = stream != null ? stream.id : "";

		if (minor != null && minor.length() > 0) {
			if (major.charAt(major.length() - 1) != '/') {
				major = major + '/';
			}
			major = major + minor;
		}
		if (major != null && !major.equals("")) {
			if (major.charAt(major.length() - 1) != '/') {
				major = major + '/';
			}
		} else {
			major = null;
		}

		return major;
	}
}
