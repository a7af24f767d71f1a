package com.belravel.gameday.highlights;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.gameday.live.FencedCameraSelectionActivity;
import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.util.LoadingSubMenuActivity;
import com.belravel.gameday.video.VideoPlayerActivity;
import com.belravel.nba.allstar.R;

import java.util.Arrays;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HighlightActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The intent LoadingSubMenuActivity builds for a HIGHLIGHTS item whose Url is the game id. */
	private static Intent highlightsItem(Context context) {
		return new LoadingSubMenuActivity.SubMenuEntry(NodeFactory.nodeFromString(
				"<Item Type=\"HIGHLIGHTS\"><Title>Replays</Title><Url>2026021501</Url></Item>")).getIntent(context);
	}

	/**
	 * In venue, a HIGHLIGHTS item shows the game's replays; a replay opens its camera angles, which
	 * load again once their own venue check is done, and an angle plays in the video player.
	 */
	@Test
	public void inVenueHighlightsOpenCameraAnglesThatPlay() throws Exception {
		GeoFencedVenueActivity.setVenueStatus("U");
		final HighlightActivity highlights = Robolectric.buildActivity(HighlightActivity.class, highlightsItem(AppStart.launch())).setup().get();
		AppStart.idleUntil(() -> GeoFencedVenueActivity.venueStatus() == BaseConfig.VenueStatus.IN_VENUE
				&& AppStart.rows(highlights).size() == 5, 20000);
		assertEquals(Arrays.asList("First Half", "Alley-oop slam | Lob from half court", "Step-back three | From the logo",
				"Second Half", "Chase-down block | Pinned on the glass"), AppStart.rows(highlights));

		((ListView) highlights.findViewById(R.id.list)).performItemClick(null, 1, 1);
		ActivityController<FencedCameraSelectionActivity> controller = Robolectric.buildActivity(FencedCameraSelectionActivity.class,
				shadowOf(highlights).getNextStartedActivity()).create();
		final ViewGroup frame = (ViewGroup) controller.get().findViewById(R.id.camera_selection_activity_frame);
		final int[] rowsAdded = new int[1];
		frame.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) { rowsAdded[0]++; }
			public void onChildViewRemoved(View parent, View child) {}
		});
		FencedCameraSelectionActivity angles = controller.start().postCreate(null).resume().visible().get();
		// Three angles make two rows: once on creation, once more after the venue check.
		AppStart.idleUntil(() -> rowsAdded[0] == 4, 20000);
		assertEquals(View.GONE, angles.findViewById(R.id.yinz_universal_activity_overlay).getVisibility());

		frame.getChildAt(0).findViewById(R.id.camera_selection_row_button_right).performClick();
		Intent video = shadowOf(angles).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://video.example/replays/r1/courtside.mp4", video.getStringExtra("Video player activity extra url"));
	}

	/**
	 * At a venue with 4G the check takes a fix from the device's network provider (on SDK 34+ rules for
	 * receivers) and sends it as a, b and error with '.' decimals whatever the locale. That check goes
	 * out over https, which the stand-in can't answer, so the parameters are read from its log line.
	 */
	@Test
	public void venueWith4GSendsTheDeviceFix() throws Exception {
		Locale locale = Locale.getDefault();
		BaseConfig.VENUE_HAS_4G = true;
		Locale.setDefault(Locale.GERMANY);
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		try {
			Context app = RuntimeEnvironment.getApplication();
			LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			Robolectric.buildActivity(HighlightActivity.class, highlightsItem(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();

			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(40.44062);
			fix.setLongitude(-79.99589);
			fix.setAccuracy(12);
			fix.setTime(System.currentTimeMillis());
			shadowOf(locationManager).simulateLocation(fix);
			final String[] sent = new String[1];
			AppStart.idleUntil(() -> {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GeoCheck"))
					if (item.msg.startsWith("Checking a/b/error")) sent[0] = item.msg;
				return sent[0] != null;
			}, 10000);
			assertEquals("Checking a/b/error: a=120.43651 b=-39.55527 error=12", sent[0]);
		} finally {
			System.clearProperty("robolectric.validateReceiverExportFlags");
			Locale.setDefault(locale);
			BaseConfig.VENUE_HAS_4G = false;
		}
	}

	/**
	 * The venue answer: in venue by InVenue or status I, out by O, and any other status unknown without
	 * throwing on the check's thread. Out of venue the screen says why with the feed's Unavailable text.
	 */
	@Test
	public void venueAnswerDecidesWhatShows() throws Exception {
		String[][] answers = { { "true", "" }, { "false", "I" }, { "false", "O" }, { "false", "U" }, { "false", "X" } };
		boolean[][] inAndKnown = { { true, false }, { true, true }, { false, true }, { false, false }, { false, false } };
		for (int i = 0; i < answers.length; i++) {
			GeoFencedVenueActivity.updateNode(NodeFactory.nodeFromString(
					"<YinzNode InVenue=\"" + answers[i][0] + "\" VenueStatus=\"" + answers[i][1] + "\"/>"));
			assertEquals(answers[i][1], inAndKnown[i][0], GeoFencedVenueActivity.userIsInVenue());
			assertEquals(answers[i][1], inAndKnown[i][1], GeoFencedVenueActivity.venueStatusKnown());
		}

		String checkUrl = GeoFencedVenueActivity.LOC_CHECK_URL;
		GeoFencedVenueActivity.LOC_CHECK_URL = "http://api.example/out/Home/YinzNode";
		try {
			Context app = RuntimeEnvironment.getApplication();
			final HighlightActivity highlights = Robolectric.buildActivity(HighlightActivity.class,
					highlightsItem(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
			final View overlay = highlights.findViewById(R.id.yinz_universal_activity_overlay);
			final TextView label = (TextView) highlights.findViewById(R.id.yinz_universal_activity_overlay_label);
			AppStart.idleUntil(() -> overlay.getVisibility() == View.VISIBLE
					&& "Replays can only be watched inside the arena.".equals(label.getText().toString()), 20000);
		} finally {
			GeoFencedVenueActivity.LOC_CHECK_URL = checkUrl;
		}
	}
}
