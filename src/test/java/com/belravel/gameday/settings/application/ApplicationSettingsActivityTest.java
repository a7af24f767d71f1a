/*
 * Tests the settings screen reached from the MORE tab. Rows are read from the table frame, where
 * each child carries either a setting label or a header text, and a row is located by its label's
 * position. The tests cover several behaviours. Toggling a push tag POSTs the tags to /register.
 * Turning beacons off saves a preference and keeps beacon content from being stored. Chosen values
 * are written and read back by loadConfig at the next start. The screen still opens without tag
 * data or a connector, a test that swaps static fields and restores them in finally.
 */
package com.belravel.gameday.settings.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.gameday.gcm.BetterC2DMManager;
import com.belravel.gameday.gcm.NotificationTags;
import com.belravel.gameday.gimbal.GimbalManager;
import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.news.NewsActivity;
import com.belravel.gameday.util.LoadingSubMenuFragmentTest;
import com.belravel.nba.allstar.R;
import com.qualcommlabs.usercontext.ContextCoreConnector;
import com.qualcommlabs.usercontext.protocol.ContentAttributes;
import com.qualcommlabs.usercontext.protocol.ContentDescriptor;
import com.qualcommlabs.usercontext.protocol.ContentEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingsActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** Opens the settings screen as a user does: the MORE tab's Settings row. */
	private static Activity openSettings() throws Exception {
		// Index 4 is the fifth tab, MORE.
		Activity main = AppStart.launch();
		ViewGroup more = LoadingSubMenuFragmentTest.showTab(main, 4);
		// The tap yields the intent for the settings screen, which is then built by hand.
		Activity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class, LoadingSubMenuFragmentTest.tap(main, more, "Settings")).setup().get();
		// One looper pass lets work posted during setup finish before the rows are read.
		AppStart.idleUntil(() -> true, 0);
		return settings;
	}

	/**
	 * Labels are collected in child order. A child without setting_label is read as a header from
	 * table_header_row_text, so a child with neither throws a NullPointerException.
	 */
	private static List<String> labels(Activity settings) {
		List<String> ret = new ArrayList<String>();
		ViewGroup list = (ViewGroup) settings.findViewById(R.id.table_list_frame);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.setting_label);
			ret.add((t != null ? t : (TextView) list.getChildAt(i).findViewById(R.id.table_header_row_text)).getText().toString());
		}
		return ret;
	}

	private static View row(Activity settings, String label) {
		// indexOf returns -1 for an unknown label, and getChildAt(-1) returns null, so a misspelt
		// label fails later with a NullPointerException.
		return ((ViewGroup) settings.findViewById(R.id.table_list_frame)).getChildAt(labels(settings).indexOf(label));
	}

	private static boolean prefBeacons() {
		// Mode 0 is MODE_PRIVATE. The default of true makes an unset preference read as enabled,
		// so a false result proves the choice was written.
		return RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationSettingsActivity.APP_SETTINGS_PREF_FILENAME, 0)
				.getBoolean(ApplicationSettingsActivity.PREFERENCE_BEACONS_ENABLED, true);
	}

	/** A content event handed to the beacon connector, as a beacon hit would bring it. */
	private static void beaconHit() {
		// The content carries no attributes, so an empty map is passed.
		ContentAttributes none = new ContentAttributes(new HashMap<String, String>());
		// The event goes through GimbalManager's static connector, so that connector must be set
		// whenever this runs.
		GimbalManager.contextCoreConnector.deliverContentEvent(new ContentEvent(Arrays.asList(new ContentDescriptor("Welcome", "Doors open", "yc://feature/HOME", none))));
	}

	/** Settings lists its rows; a tag toggle POSTs the tags to the push server; beacons off stops beacon messages. */
	@Test
	public void settingsTogglesReachPushServerAndBeacons() throws Exception {
		// Set before the screen is built, since this test expects notification rows and a tag
		// POST.
		BetterC2DMManager.HAS_OPTED_IN = true;
		Activity settings = openSettings();
		assertEquals("[APPLICATION, Auto-Refreshing, Article Text Size, NOTIFICATIONS, Enable Notifications, Breaking News, "
				+ "All Score Updates, Final Scores Only, BEACON COMMUNICATIONS, Enable Beacon Communications]", labels(settings).toString());

		// Counting first means only POSTs sent after the toggle are considered, whatever earlier
		// tests sent to the shared server.
		int before = AppStart.server.postsTo("/register").size();
		CheckBox on = (CheckBox) row(settings, "Breaking News").findViewById(R.id.setting_enabled_checkbox);
		// Each setting has an on checkbox and an off checkbox. The one that flips the current
		// state is clicked, so the test works whether Breaking News starts on or off.
		boolean turnOn = !on.isChecked();
		(turnOn ? on : row(settings, "Breaking News").findViewById(R.id.setting_disabled_checkbox)).performClick();
		// The POST goes out asynchronously, and the wait ends when a new one arrives.
		AppStart.idleUntil(() -> AppStart.server.postsTo("/register").size() > before, 10000);
		// The entry at index before is the first POST sent after the toggle.
		JSONObject body = new JSONObject(AppStart.server.postsTo("/register").get(before).body);
		assertEquals("ANDROID", body.getString("platform"));
		// tags is a comma-separated list, and news should appear in it exactly when the toggle
		// turned it on.
		assertEquals(turnOn, Arrays.asList(body.getString("tags").split(",")).contains("news"));

		// The off checkbox turns beacons off, and the preference is written at once, as the next
		// line checks without running the looper.
		row(settings, "Enable Beacon Communications").findViewById(R.id.setting_disabled_checkbox).performClick();
		assertFalse(prefBeacons());
		beaconHit();
		// No message file appears for the hit, showing that beacon content is dropped while
		// beacons are off.
		assertFalse(settings.getFileStreamPath("gimbal_messages.ser").exists());
	}

	/** A text size, refresh period and beacons choice made in settings are saved, and the next start reads them back. */
	@Test
	public void choicesAreSavedAndReadBackAtStart() throws Exception {
		// -1 marks the size as unset, so the wait below can only succeed once settings writes a
		// new value.
		NewsActivity.ARTICLE_TEXT_SIZE = -1;
		Activity settings = openSettings();
		((Spinner) row(settings, "Auto-Refreshing").findViewById(R.id.setting_spinner)).setSelection(3);
		((Spinner) row(settings, "Article Text Size").findViewById(R.id.setting_spinner)).setSelection(3);
		// The beacons choice is saved along with the spinners, so it is still off after the
		// restart below.
		row(settings, "Enable Beacon Communications").findViewById(R.id.setting_disabled_checkbox).performClick();
		// Selection 3 of each spinner should yield a text size of 20 and a refresh period of 60000
		// ms. The wait ends once both static values are updated.
		AppStart.idleUntil(() -> NewsActivity.ARTICLE_TEXT_SIZE == 20 && AutoupdateManager.AUTOUPDATE_PERIOD == 60000, 5000);

		// Cleared again so that the value checked after the restart must come from storage, via
		// loadConfig and a fresh launch, not from the earlier write.
		NewsActivity.ARTICLE_TEXT_SIZE = -1;
		((BaseApplication) RuntimeEnvironment.getApplication()).loadConfig();
		AppStart.launch();
		assertEquals(20, NewsActivity.ARTICLE_TEXT_SIZE);
		assertEquals(60000, AutoupdateManager.AUTOUPDATE_PERIOD);
		// Beacons remain off after the restart, so a hit still leaves no stored messages.
		beaconHit();
		assertFalse(settings.getFileStreamPath("gimbal_messages.ser").exists());
	}

	/** With push off (no tag data) settings opens without push rows; beacons can be turned off before any GimbalManager.init, as when Android restores the app into settings. */
	@Test
	public void opensWithoutPushTagsAndDisablesBeaconsWithoutConnector() throws Exception {
		// The current tag data and connector are saved so the finally block can put them back.
		NotificationTags tags = BetterC2DMManager.getTagData();
		ContextCoreConnector connector = GimbalManager.contextCoreConnector;
		try {
			// tag_data is private, so it is cleared by reflection.
			ReflectionHelpers.setStaticField(BetterC2DMManager.class, "tag_data", null);
			// The screen is built with no intent and with no main screen launched first.
			Activity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
			assertEquals("[APPLICATION, Auto-Refreshing, Article Text Size, BEACON COMMUNICATIONS, Enable Beacon Communications]", labels(settings).toString());
			// The connector is cleared only after the screen is built, so the click below must
			// cope with a null connector.
			GimbalManager.contextCoreConnector = null;
			row(settings, "Enable Beacon Communications").findViewById(R.id.setting_disabled_checkbox).performClick();
			// The preference is still written while the connector is missing.
			assertFalse(prefBeacons());
		} finally {
			// Restoring both statics keeps later tests working with the original push tags and
			// connector.
			ReflectionHelpers.setStaticField(BetterC2DMManager.class, "tag_data", tags);
			GimbalManager.contextCoreConnector = connector;
		}
	}
}
