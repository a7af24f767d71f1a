package com.belravel.gameday.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belravel.gameday.events.DetailActivity;
import com.belravel.gameday.main.AppStart;
import com.belravel.nba.allstar.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** MAP loads its page with geo; a venue link opens that venue's detail, and a JS alert link shows its alert, whose OK calls back the page. */
	@Test
	public void mapTabLoadsPageWithGeoAndFollowsYcLinks() throws Exception {
		Activity main = AppStart.launch();
		main.getActionBar().setSelectedNavigationItem(1);
		AppStart.idleUntil(() -> true, 0);
		WebFragment map = null;
		// If more than one WebFragment is present, the last one listed is used.
		for (Fragment f : main.getFragmentManager().getFragments())
			if (f instanceof WebFragment) map = (WebFragment) f;
		WebView page = map.getWebView();
		assertEquals("http://eventapp.example/", shadowOf(page).getLastLoadedUrl());
		assertTrue(((RoboWebSettings) page.getSettings()).getGeolocationEnabled());
		assertNotNull(shadowOf(page).getWebChromeClient());

		WebViewClient client = shadowOf(page).getWebViewClient();
		// A true result means the WebView does not load the link itself, because the app has
		// handled it by starting a screen.
		assertTrue(client.shouldOverrideUrlLoading(page, "yc://feature/VENUE?id=2"));
		// The venue screen is built from the intent the link started, then polled until its own
		// data has loaded.
		final DetailActivity venue = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView name = (TextView) venue.findViewById(R.id.venue_info_title);
		AppStart.idleUntil(() -> name.getText().toString().equals("Convention Center"), 10000);
		assertEquals("Fan experience halls and the media center", ((TextView) venue.findViewById(R.id.venue_info_description)).getText().toString());

		// The link carries the title, a URL-encoded message ("Row%2012" becomes "Row 12") and the
		// JavaScript to run afterwards.
		assertTrue(client.shouldOverrideUrlLoading(page, "yc://action/JS_ALERT?title=Seats&message=Row%2012&js_callback=seatsShown()"));
		AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Seats", shadowOf(alert).getTitle().toString());
		assertEquals("Row 12", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> true, 0);
		// OK hands the callback back as a javascript: URL loaded into the same page.
		assertEquals("javascript:seatsShown()", shadowOf(page).getLastLoadedUrl());
	}
}
