/*
 * Drives the event detail screen under Robolectric. One test reaches it from the main screen's
 * first event row and follows its Tickets and Directions buttons into the web screen. The other
 * builds it straight from an intent with a detail id that has no YinzNode or that the server
 * lacks, and expects an error popup. Both tests read views through the text helper and web targets
 * through the options helper.
 */
package com.belravel.gameday.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboWebSettings;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	/**
	 * JUnit runs this static method once, before any test in the class, so both tests share what
	 * startServer sets up.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** An event row's info button opens its detail; Tickets and Directions open the web screen on the address the code builds. */
	@Test
	public void eventInfoShowsDetailWhoseButtonsOpenTheWebScreen() throws Exception {
		Activity main = AppStart.launch();
		ListView list = (ListView) main.findViewById(R.id.events_list);
		// The row comes from the adapter for position 0 with no recycled view, so the click
		// reaches a fresh row's info button; the activity it asks for is only recorded, not
		// launched.
		list.getAdapter().getView(0, null, list).findViewById(R.id.event_item_info_button).performClick();
		// getNextStartedActivity returns the intent the click recorded, and setup() takes the
		// detail screen through create, start and resume by hand.
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// The assertions need both the description text and a drawn venue image, so the wait names
		// both, with a 10000 ms limit.
		AppStart.idleUntil(() -> text(detail, R.id.venue_info_description).length() > 0
				&& ((ImageView) detail.findViewById(R.id.venue_info_image)).getDrawable() != null, 10000);
		assertEquals("Skills Challenge", detail.getTitle().toString());
		assertEquals("Arena", text(detail, R.id.event_info_location_title));
		assertEquals("1 Center Court", text(detail, R.id.location_info_address));
		assertEquals("Guards and bigs race through the obstacle course", text(detail, R.id.venue_info_description));
		// The pattern fixes only the shape: a whole hour, AM or PM, then a weekday, as in "7:00 PM
		// Saturday"; any minutes other than 00 fail.
		assertTrue(text(detail, R.id.event_info_time).matches("\\d+:00 [AP]M \\w+day"));

		detail.findViewById(R.id.venue_info_button_tickets).performClick();
		assertEquals("http://tickets.example/events/103", options(shadowOf(detail).getNextStartedActivity()).url);
		detail.findViewById(R.id.venue_info_button_directions).performClick();
		// Directions is checked on the started WebActivity itself, so the title, loaded URL and
		// geolocation setting are what that screen does with the options.
		Intent directions = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), directions.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, directions).setup().get();
		assertEquals("Arena", web.getTitle().toString());
		WebView page = (WebView) web.findViewById(R.id.web_view);
		assertEquals("http://events.example/?id=103", shadowOf(page).getLastLoadedUrl());
		assertTrue(((RoboWebSettings) page.getSettings()).getGeolocationEnabled());
	}

	/** A detail feed without its YinzNode shows error 101, and one the server lacks shows the server's error. */
	@Test
	public void brokenOrMissingDetailFeedShowsErrorPopup() throws Exception {
		// Each pair is the id put in the intent and the popup title expected for it.
		String[][] cases = { { "no-yinznode", "Error 101" }, { "999", "Error 404" } };
		for (final String[] c : cases) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
			intent.putExtra(DetailActivity.EXTRA_ID, c[0]);
			intent.putExtra(DetailActivity.EXTRA_IS_EVENT, true);
			final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
			// shown comes from EventsFragmentTest; the empty description afterwards confirms no
			// detail content reached the screen.
			AppStart.idleUntil(() -> EventsFragmentTest.shown(c[1]), 10000);
			assertEquals("", text(detail, R.id.venue_info_description));
		}
	}

	/**
	 * The cast assumes the id names a TextView; getText is turned into a plain String for
	 * comparison.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The web screen's settings travel as a Serializable extra under
	 * WebActivity.EXTRA_CONFIG_OPTIONS.
	 */
	private static WebConfigOptions options(Intent intent) {
		return (WebConfigOptions) intent.getSerializableExtra(WebActivity.EXTRA_CONFIG_OPTIONS);
	}
}
