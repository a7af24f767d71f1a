/*
 * Exercises the submenu screens: the ARENA and MORE tabs of the main screen, and the nested
 * LoadingSubMenuActivity they open. showTab and showScreen poll until a list has rows and every
 * visible icon has its image. titles reads the rows back as text, and tap clicks a row by its
 * title and returns the intent that was started. open then reduces that intent to one line, such
 * as a class name plus the extras that matter. These line-up strings are what
 * eachTypeOpensItsScreen compares. The helpers are public and static so other tests can use them.
 */
package com.belravel.gameday.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.gameday.highlights.HighlightActivity;
import com.belravel.gameday.locator.GoogleMapsLocator;
import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingSubMenuFragmentTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** Shows a tab of the main screen and waits until its submenu lists its rows with every icon loaded. */
	public static ViewGroup showTab(Activity main, int tab) throws Exception {
		// Changing the selected tab builds its fragment and loads its feed later, so the list is
		// found by polling and not right away.
		main.getActionBar().setSelectedNavigationItem(tab);
		// A lambda can only capture effectively final locals, so the list found inside the poll is
		// passed out through this one-slot array.
		final ViewGroup[] list = new ViewGroup[1];
		AppStart.idleUntil(() -> {
			// Fragments for other tabs can also be in the manager. getUserVisibleHint picks out
			// the one on screen, and getView is null until its view exists.
			for (Fragment f : main.getFragmentManager().getFragments())
				if (f instanceof LoadingSubMenuFragment && f.getUserVisibleHint() && f.getView() != null)
					list[0] = (ViewGroup) f.getView().findViewById(R.id.table_list_frame);
			return list[0] != null && loaded(list[0]);
		}, 20000);
		return list[0];
	}

	/** Waits until a submenu screen built from an intent lists its rows with every icon loaded. */
	public static ViewGroup showScreen(Activity screen) throws Exception {
		final ViewGroup list = (ViewGroup) screen.findViewById(R.id.table_list_frame);
		AppStart.idleUntil(() -> loaded(list), 20000);
		return list;
	}

	private static boolean loaded(ViewGroup list) {
		// A list with no rows, or one that is not visible, still counts as loading.
		if (list.getChildCount() == 0 || list.getVisibility() != View.VISIBLE) return false;
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.table_item_icon);
			// Only a visible icon with no image holds the wait. Header rows with no icon view, and
			// hidden icons, let it pass.
			if (icon != null && icon.getVisibility() == View.VISIBLE && icon.getDrawable() == null) return false;
		}
		return true;
	}

	/** The headings and item titles of a submenu, in order. */
	public static List<String> titles(ViewGroup list) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Item rows carry a title view, while headings fall back to the header text; every row
			// must have one of the two.
			TextView t = (TextView) row.findViewById(R.id.table_item_title);
			ret.add((t != null ? t : (TextView) row.findViewById(R.id.table_header_row_text)).getText().toString());
		}
		return ret;
	}

	/** Taps the row with this title and returns the intent the screen started from it. */
	public static Intent tap(Activity screen, ViewGroup list, String title) {
		// The title must be in the list, because indexOf returns -1 otherwise. When titles repeat,
		// the first matching row is tapped.
		list.getChildAt(titles(list).indexOf(title)).performClick();
		// getNextStartedActivity removes the intent from the shadow's queue, so each intent is
		// returned once; it is null if the tap started nothing.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** ARENA lists its sections with titles, descriptions and icons; its submenu item opens the nested screen, which loads its own feed. */
	@Test
	public void arenaTabListsItemsAndOpensNestedSubmenu() throws Exception {
		Activity main = AppStart.launch();
		ViewGroup arena = showTab(main, 2);
		assertEquals(Arrays.asList("IN THE ARENA", "Venue Guide", "Seating Chart", "Arena Food", "TICKETS AND SERVICES", "Buy Tickets", "Fan Services"), titles(arena));
		// Child 0 is the "IN THE ARENA" heading, so child 1 is the Venue Guide row.
		View guide = arena.getChildAt(1);
		assertEquals("Floor maps, highlights and fan services", ((TextView) guide.findViewById(R.id.table_item_address)).getText().toString());
		assertEquals("Level 1 to 3", ((TextView) guide.findViewById(R.id.table_item_detail)).getText().toString());
		assertNotNull(((ImageView) guide.findViewById(R.id.table_item_image)).getDrawable());

		Intent intent = tap(main, arena, "Venue Guide");
		// The started intent is only recorded, so the nested screen is built from it here, and it
		// then loads its own feed.
		Activity venue = Robolectric.buildActivity(LoadingSubMenuActivity.class, intent).setup().get();
		ViewGroup list = showScreen(venue);
		assertEquals(Arrays.asList("FIND YOUR WAY", "Floor Maps", "Fan Services", "ON COURT", "Game Highlights", "Rosters", "Box Score", "Team Store"), titles(list));
		assertEquals("Venue Guide", venue.getActionBar().getTitle().toString());
		// Child 1 is Floor Maps, the first item below the "FIND YOUR WAY" heading, and it must
		// have its icon image loaded.
		assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.table_item_icon)).getDrawable() != null);
	}

	/** A tap opens what the item's Type names, on the tabs (ARENA, MORE) and on the nested screen. */
	@Test
	public void eachTypeOpensItsScreen() throws Exception {
		Activity main = AppStart.launch();
		ViewGroup arena = showTab(main, 2);
		// Each expected string follows open's layout: the class's simple name, then the title, the
		// config URL and the large-items flag.
		assertEquals("LoadingSubMenuActivity Venue Guide http://api.example/submenu/venue large=true", open(main, arena, "Venue Guide"));
		assertEquals("WebActivity Seating Chart http://api.example/web/seating", open(main, arena, "Seating Chart"));
		assertEquals("WebActivity Food and Drink http://api.example/web/food", open(main, arena, "Arena Food"));
		assertEquals("VIEW http://tickets.example/allstar", open(main, arena, "Buy Tickets"));
		assertEquals("LoadingSubMenuActivity Services http://api.example/submenu/services large=false", open(main, arena, "Fan Services"));
		ViewGroup more = showTab(main, 4);
		assertEquals("ApplicationSettingsActivity", open(main, more, "Settings"));
		assertEquals("MessageCenterActivity", open(main, more, "Message Center"));

		// The MORE tab's own Venue Guide row starts the same nested screen, which is then checked
		// row by row.
		Activity venue = Robolectric.buildActivity(LoadingSubMenuActivity.class, tap(main, more, "Venue Guide")).setup().get();
		ViewGroup list = showScreen(venue);
		// The coordinates are float extras, so they print in Float's own format.
		assertEquals("GoogleMapsLocator Floor Maps 40.750546,-73.993286", open(venue, list, "Floor Maps"));
		assertEquals("HighlightActivity 2026021501", open(venue, list, "Game Highlights"));
		assertEquals("LoadingSubMenuActivity Services http://api.example/submenu/services large=false", open(venue, list, "Fan Services"));
		assertEquals("WebActivity Rosters http://api.example/web/rosters", open(venue, list, "Rosters"));
		assertEquals("WebActivity Box Score http://api.example/web/boxscore", open(venue, list, "Box Score"));
		assertEquals("VIEW http://store.example/allstar", open(venue, list, "Team Store"));
	}

	/** Taps a row and names the started screen with the extras it got. */
	private static String open(Activity screen, ViewGroup list, String title) {
		Intent i = tap(screen, list, title);
		// View intents name no component, so they are reduced to their data URI.
		if (Intent.ACTION_VIEW.equals(i.getAction())) return "VIEW " + i.getDataString();
		// Strips the package from the short class name, so ".web.WebActivity" becomes
		// "WebActivity".
		String ret = i.getComponent().getShortClassName().replaceFirst(".*\\.", "");
		// The extras are checked in this order and the first one present decides the string, so
		// web options hide any later extras.
		WebConfigOptions web = (WebConfigOptions) i.getSerializableExtra(WebActivity.EXTRA_CONFIG_OPTIONS);
		if (web != null) return ret + " " + web.title + " " + web.url;
		if (i.hasExtra(LoadingSubMenuActivity.EXTRA_CONFIG)) return ret + " " + i.getStringExtra(LoadingSubMenuActivity.EXTRA_TITLE) + " "
				+ i.getStringExtra(LoadingSubMenuActivity.EXTRA_CONFIG) + " large=" + i.getBooleanExtra(LoadingSubMenuActivity.EXTRA_LARGE_ITEMS, false);
		if (i.hasExtra(HighlightActivity.EXTRA_GAME_ID)) return ret + " " + i.getStringExtra(HighlightActivity.EXTRA_GAME_ID);
		// A missing latitude or longitude prints as its default of 0.0.
		if (i.hasExtra(GoogleMapsLocator.EXTRA_TITLE)) return ret + " " + i.getStringExtra(GoogleMapsLocator.EXTRA_TITLE) + " "
				+ i.getFloatExtra(GoogleMapsLocator.EXTRA_LAT, 0) + "," + i.getFloatExtra(GoogleMapsLocator.EXTRA_LNG, 0);
		return ret;
	}
}
