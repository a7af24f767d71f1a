/*
 * Checks the main screen's DISCOVER area: the events list for each day, the locations and latest
 * tabs, the breaking-news banner, and what is left when feeds fail or are empty. Rows are read
 * through AppStart.rows, and titles keeps the part of each row before the first " | ". The failure
 * test sets the static Config.BASE_URL before building MainActivity and again before refresh, so
 * each load uses the address set at that moment. shown is package-visible and is also used by
 * DetailActivityTest.
 */
package com.belravel.gameday.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.main.MainActivity;
import com.belravel.gameday.util.config.Config;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** DISCOVER shows the default day's events, the other days, the latest media and the locations; the banner opens its venue. */
	@Test
	public void discoverShowsEventsLatestAndLocations() throws Exception {
		Activity activity = AppStart.launch();
		// Before any day is picked, the three rows are the default day's events; the bar then
		// holds three day buttons, and the first switches to a day with two events.
		assertEquals(Arrays.asList("Skills Challenge", "Three-Point Contest", "Slam Dunk Contest"), titles(activity));
		ViewGroup days = (ViewGroup) activity.findViewById(R.id.discover_activity_selector_bar);
		assertEquals(3, days.getChildCount());
		days.getChildAt(0).findViewById(R.id.events_fragment_selector_button).performClick();
		assertEquals(Arrays.asList("Rising Stars Game", "Celebrity Game"), titles(activity));

		activity.findViewById(R.id.discover_activity_button_locations).performClick();
		assertEquals(Arrays.asList("Arena", "Convention Center", "Fan Village"), titles(activity));
		activity.findViewById(R.id.discover_activity_button_latest).performClick();
		assertEquals(Arrays.asList("Rosters announced for Sunday", "Dunk contest field set", "Fan Village opens Thursday"), titles(activity));
		activity.findViewById(R.id.discover_activity_button_events).performClick();
		// Returning to EVENTS keeps the day chosen earlier instead of going back to the default
		// day.
		assertEquals(Arrays.asList("Rising Stars Game", "Celebrity Game"), titles(activity));

		activity.findViewById(R.id.discover_activity_breaking_news).performClick();
		Intent venue = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), venue.getComponent().getClassName());
		// The banner's click starts DetailActivity with id "1" instead of changing this screen.
		assertEquals("1", venue.getStringExtra(DetailActivity.EXTRA_ID));
	}

	/** Feeds that fail show the error popup, and going back to events without their feed, or with a feed of no sections, shows no events. */
	@Test
	public void failedOrEmptyEventsFeedShowsNoEvents() throws Exception {
		// BASE_URL is a static field, so this address applies to every load that follows until it
		// is set again.
		Config.BASE_URL = "http://api.example/down";
		final Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tabs are only used once the action bar shows and an "Error 404" popup is up, with a
		// 20000 ms limit.
		AppStart.idleUntil(() -> activity.getActionBar().isShowing() && shown("Error 404"), 20000);

		activity.findViewById(R.id.discover_activity_button_locations).performClick();
		// Leaving EVENTS and returning redraws it with no events feed loaded, which must give zero
		// rows.
		activity.findViewById(R.id.discover_activity_button_events).performClick();
		assertTrue(AppStart.rows(activity).isEmpty());

		Config.BASE_URL = "http://api.example/off-season";
		((MainActivity) activity).refresh(false);
		final TextView banner = (TextView) activity.findViewById(R.id.discover_activity_breaking_news_title);
		AppStart.idleUntil(() -> banner.isShown() && banner.getText().toString().equals("See you next season"), 10000);
		assertTrue(AppStart.rows(activity).isEmpty());
	}

	/** Whether a popup with this title is showing. */
	static boolean shown(String title) {
		// Only AlertDialogs still showing count, so a dismissed popup with the same title does not
		// match.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle().toString())) return true;
		return false;
	}

	private static List<String> titles(Activity activity) {
		List<String> ret = new ArrayList<String>();
		for (String row : AppStart.rows(activity))
			ret.add(row.split(" \\| ")[0]);
		return ret;
	}
}
