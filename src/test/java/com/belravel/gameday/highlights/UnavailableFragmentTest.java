/*
 * Checks MediaFragment's unavailable overlay. mediaList adds a fragment for a feed path over the
 * main screen and returns its view. The test then waits on the overlay for one path and on the
 * list count for another. The overlay's clickthrough starts DetailActivity with id "1".
 */
package com.belravel.gameday.highlights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.gameday.events.DetailActivity;
import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.MediaConfig;
import com.belravel.gameday.media.MediaFragment;
import com.belravel.nba.allstar.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnavailableFragmentTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** A media list whose feed is unavailable shows the overlay with its text, image and link; an available feed leaves it hidden. */
	@Test
	public void unavailableFeedShowsOverlayAndAvailableOneHidesIt() throws Exception {
		Activity main = AppStart.launch();
		final View overlay = mediaList(main, "/media/unavailable").findViewById(R.id.unavailable_overlay);
		final ImageView image = (ImageView) overlay.findViewById(R.id.unavailable_overlay_image);
		// The label and click are checked only once the overlay is visible and its image has
		// loaded, with a 10000 ms limit.
		AppStart.idleUntil(() -> overlay.getVisibility() == View.VISIBLE && image.getDrawable() != null, 10000);
		assertEquals("Game Time opens at tip-off", ((TextView) overlay.findViewById(R.id.unavailable_overlay_label)).getText().toString());
		overlay.findViewById(R.id.unavailable_overlay_clickthrough).performClick();
		Intent link = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("1", link.getStringExtra(DetailActivity.EXTRA_ID));

		final View available = mediaList(main, "/news/latest");
		final ListView list = (ListView) available.findViewById(R.id.media_list);
		// A count of 3 shows the available feed has loaded before its overlay is checked to be
		// GONE.
		AppStart.idleUntil(() -> list.getAdapter().getCount() == 3, 10000);
		assertEquals(View.GONE, available.findViewById(R.id.unavailable_overlay).getVisibility());
	}

	/** A media list on the feed at this path, shown over the main screen; returns its view. */
	private static View mediaList(Activity main, String path) {
		MediaConfig config = new MediaConfig();
		config.path = path;
		MediaFragment list = MediaFragment.newInstance(config);
		// commitNow adds the fragment at once, so getView below returns the created view instead
		// of null.
		main.getFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
		return list.getView();
	}
}
