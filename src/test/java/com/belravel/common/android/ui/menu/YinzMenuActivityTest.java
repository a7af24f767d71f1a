/*
 * Drives the titlebar radio button on the audio screen using Robolectric's media player shadow and
 * a service controller. A tap sends a start intent for RadioService, which the test then creates
 * and starts by hand. The button's three child images are read to follow its play, buffer and stop
 * states, and the main looper's clock is advanced to end buffering.
 */
package com.belravel.common.android.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.radio.RadioService;
import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.MediaFragmentTest;
import com.belravel.gameday.media.audio.AudioActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class YinzMenuActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** On a screen the config names, the titlebar radio starts the station's stream and stops it; its images follow buffering, playing and stopped. */
	@Test
	public void titlebarRadioPlaysAndStopsTheStation() throws Exception {
		// The device: the audio item's clip, and the station, which takes a second to buffer.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/audio/501.mp3"), new MediaInfo(60000, 0));
		// MediaInfo takes a duration and a preparation delay: the station lasts an hour and takes
		// 1000 ms to prepare, so it stays buffering until the looper is advanced.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio.example/nba_allstar/live"), new MediaInfo(3600000, 1000));

		// The activity is built from the intent that MediaFragmentTest gives for the named audio
		// item.
		AudioActivity audio = Robolectric.buildActivity(AudioActivity.class, MediaFragmentTest.openGameTimeItem("Pregame radio show")).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// The button is found by its "Radio" content description and cast to ViewGroup because its
		// children are the state images.
		audio.getWindow().getDecorView().findViewsWithText(found, "Radio", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		ViewGroup radio = (ViewGroup) found.get(0);
		AppStart.idleUntil(() -> true, 0);
		assertEquals("play", shown(radio));

		radio.performClick();
		Intent started = shadowOf(audio).getNextStartedService();
		assertEquals(RadioService.class.getName(), started.getComponent().getClassName());
		// Robolectric records started services without running them, so the service is built from
		// the captured intent and given a start command.
		ServiceController<RadioService> service = Robolectric.buildService(RadioService.class, started).create().startCommand(0, 1);
		AppStart.idleUntil(() -> true, 0);
		assertEquals("buffer", shown(radio));
		// Advancing the main looper by one second, the station's preparation delay, lets the
		// player finish preparing, and the button shows stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("stop", shown(radio));

		radio.performClick();
		// The second tap sends a stop intent. The service is destroyed by hand for the same reason
		// it was started by hand.
		assertEquals(RadioService.class.getName(), shadowOf(audio).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		AppStart.idleUntil(() -> true, 0);
		assertEquals("play", shown(radio));
	}

	/** The names of the radio button's images on show. */
	private static String shown(ViewGroup radio) {
		// The array order must match the child order: child 0 is play, 1 is stop and 2 is buffer.
		// Joining with "+" makes two visible images, such as "play+buffer", fail the equality.
		String[] names = { "play", "stop", "buffer" };
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; i < names.length; i++)
			if (radio.getChildAt(i).getVisibility() == View.VISIBLE) ret.add(names[i]);
		return String.join("+", ret);
	}
}
