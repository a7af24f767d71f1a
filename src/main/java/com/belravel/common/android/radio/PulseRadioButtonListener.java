/*
 * Pulse-style variant of RadioButtonListener that keeps the play image visible in every state and
 * shows state only through the stop image, which is visible while the radio plays and hidden
 * otherwise. RadioService calls onBufferingStarted, onStarted and onStopped, and
 * updateRadioButtonState re-reads the static RadioService flags to bring the images back in step.
 * During buffering the looping animation runs on the stop image instead of the buffer image.
 * onAnimationEnd uses the same flags to decide whether to loop again or settle into the playing or
 * stopped look.
 */
package com.belravel.common.android.radio;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belravel.common.android.util.DLog;

// passively listens to a radio service
// handles updating photo in the event of animation
public class PulseRadioButtonListener extends RadioButtonListener {
	
	/**
	 * Only forwards to the parent constructor; the buffer view is stored but this class never
	 * changes its visibility.
	 */
	public PulseRadioButtonListener(Activity parent, View button, ImageView play, ImageView stop, ImageView buffer, Stream s) {
		super(parent, button, play, stop, buffer, s);
	}
	@Override
	public void onBufferingStarted() {
		DLog.v("Radio","onBufferingStarted in Parent RadioButtonlistener");
		setViewVisibility(play, View.VISIBLE);
		setViewVisibility(stop, View.INVISIBLE);
	}
	
	@Override
	public void onStopped(RadioService.RadioStoppageReason reason) {
		setViewVisibility(play, View.VISIBLE);
		setViewVisibility(stop, View.INVISIBLE);
		
		DLog.v("Radio","onStopped in Parent RadioButtonlistener: reason: " + reason);
	}
	
	public void updateRadioButtonState() {
		// PLAYING is tested before BUFFERING, so the playing look wins if both are set; buffering
		// and stopped give identical images here.
		if (RadioService.PLAYING) {
			DLog.v("Radio","Found radio PLAYING and updating.");
			setViewVisibility(play, View.VISIBLE);
			setViewVisibility(stop, View.VISIBLE);
		}
		else if (RadioService.BUFFERING) {
			DLog.v("Radio","Found radio BUFFERING and updating.");
			setViewVisibility(play, View.VISIBLE);
			setViewVisibility(stop, View.INVISIBLE);
		}
		else {
			DLog.v("Radio","Found radio NOT PLAYING and updating.");
			setViewVisibility(play, View.VISIBLE);
			setViewVisibility(stop, View.INVISIBLE);			
		}
	}
	@Override
	public void onStarted() {
		// Cancelling the loop keeps onAnimationEnd from relaunching it once playback has begun;
		// animating is reset only when an animation object exists.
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
		setViewVisibility(play, View.VISIBLE);
		setViewVisibility(stop, View.VISIBLE);
		DLog.v("Radio","onStarted in Parent RadioButtonlistener");
	}
	@Override
	public void startRadioAnimation() {
		if (parent != null) {
			animating = true;
			// A new Animation is loaded on every cycle, so the equality test in onAnimationEnd
			// matches only the most recent one.
			radioBufferingAnimation = AnimationUtils.loadAnimation(parent,RESOURCE_ID_RADIO_ANIMATION);
			radioBufferingAnimation.setAnimationListener(this);
			stop.startAnimation(radioBufferingAnimation);
			setViewVisibility(play, View.VISIBLE);
		}
	}
	@Override
	public void onAnimationEnd(Animation a) {
		if (a.equals(radioBufferingAnimation)) {
			// While BUFFERING stays set the animation restarts itself; the loop ends once
			// onPrepared, onError or onCompletion in RadioService clears the flag.
			if (RadioService.BUFFERING) {
				if (stop.isShown()) {
					startRadioAnimation();
				}
			} else if (RadioService.PLAYING) {
				DLog.v("Radio","onAnimationEnd in radiobuttonlistener, PLAYING");
				setViewVisibility(play, View.VISIBLE);
				setViewVisibility(stop, View.VISIBLE);
				animating = false;
			} else {
				DLog.v("Radio","onAnimationEnd in radiobuttonlistener, NOT PLAYING");
				setViewVisibility(play, View.VISIBLE);
				setViewVisibility(stop, View.INVISIBLE);
				animating = false;
			}
		}
	}
	@Override
	public void onAnimationRepeat(Animation a) {}
	@Override
	public void onAnimationStart(Animation a) {}
	
	public String getStreamAnalyticsMajorString() {
		return null;
	}
	private String getAnalyticsGanString() {
		String major = getStreamAnalyticsMajorString();
		String minor = stream != null ? stream.id:"";
	
		if (minor != null && minor.length() > 0) {
			if (major.charAt(major.length()-1) != '/') {
				major = major + '/';
			}
			major = major + minor;
		}
		if (major != null && !major.equals("")) {
			if (major.charAt(major.length()-1) != '/') {
				major = major + '/';
			}
		}
		else { major = null; }
		
		return major;
	}
}
