/*
 * Plays an audio item through Robolectric's media player shadow. The test registers a one-minute
 * media entry for the item's address, captures the player the activity creates, and opens the
 * audio screen from its GAME TIME row. It waits until playback has started, clicks the play button
 * twice, and finally waits for the background bitmap to load.
 */
package com.belravel.gameday.media.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.MediaFragmentTest;
import com.belravel.nba.allstar.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** An audio row plays its stream, on the background audio_config names; the play button pauses and resumes. */
	@Test
	public void audioRowPlaysItsStreamAndPausesOnConfiguredBackground() throws Exception {
		// The device: a one-minute stream at the item's address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/501.mp3"), new MediaInfo(60000, 0));
		// A one-element array lets the lambda below store the player, because a lambda can only
		// capture effectively final locals.
		final MediaPlayer[] created = new MediaPlayer[1];
		// The listener must be registered before the activity is built, or the player created
		// during setup is never captured.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> created[0] = mp);

		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, MediaFragmentTest.openGameTimeItem("Pregame radio show")).setup().get();
		// created[0] is filled only if setup made a player. Otherwise shadowOf receives null and
		// the test fails here.
		final ShadowMediaPlayer device = shadowOf(created[0]);
		// Playback may not have started by the end of setup, so the looper is run until the player
		// reaches STARTED, for up to five seconds.
		AppStart.idleUntil(() -> device.getState() == State.STARTED, 5000);
		assertEquals(DataSource.toDataSource("http://media.example/audio/501.mp3"), device.getDataSource());

		// One button toggles playback. The first click pauses and the second resumes, and each
		// state is checked straight after its click with no looper run in between.
		audio.findViewById(R.id.audio_button_play).performClick();
		assertEquals(State.PAUSED, device.getState());
		audio.findViewById(R.id.audio_button_play).performClick();
		assertEquals(State.STARTED, device.getState());

		final ImageView background = (ImageView) audio.findViewById(R.id.audio_background);
		// A height of 200 tells the expected background bitmap apart from any other drawable that
		// might be set first.
		AppStart.idleUntil(() -> background.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) background.getDrawable()).getBitmap().getHeight() == 200, 10000);
	}
}
