/*
 * Opens VideoPlayerActivity with the intent of a GAME TIME video row and checks that it plays the
 * stream with media controls and a spinner. The prepared and completion listeners are then fired
 * by hand, to check that the spinner hides and that the screen finishes.
 */
package com.belravel.gameday.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.MediaFragmentTest;
import com.belravel.nba.allstar.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** A video row plays its stream with controls; the spinner shows until the stream is prepared, and the screen closes at the end. */
	@Test
	public void videoRowPlaysItsStreamWithSpinnerAndControls() throws Exception {
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, MediaFragmentTest.openGameTimeItem("Warm-up highlights")).setup().get();
		VideoView video = (VideoView) player.findViewById(R.id.video_player_video);
		ShadowVideoView device = shadowOf(video);
		// The path is the stream URL taken from the row's feed entry.
		assertEquals("http://media.example/video/401.mp4", device.getVideoPath());
		assertEquals(ShadowVideoView.START, device.getCurrentVideoState());
		// VideoView keeps its media controller in a private field, so reflection checks that one
		// was set.
		assertNotNull(ReflectionHelpers.getField(video, "mMediaController"));
		assertEquals(View.VISIBLE, player.findViewById(R.id.video_activity_spinner_frame).getVisibility());
		assertNotNull(((ImageView) player.findViewById(R.id.video_activity_spinner)).getDrawable());

		// The shadow does not prepare or play media itself, so the test calls the stored listeners
		// directly, with null as the MediaPlayer.
		device.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, player.findViewById(R.id.video_activity_spinner_frame).getVisibility());
		device.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
