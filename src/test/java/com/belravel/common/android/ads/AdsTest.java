/*
 * Robolectric tests of ads, run against the stub content server that AppStart starts once for the
 * class. The first test drives the launched activity's tabs. It checks the sponsor and banner
 * images and the link that a banner tap opens. The second test calls AdService directly and swaps
 * its static server URL to show when a rule's ad record is reused and when it is fetched again.
 * Ads are told apart by the colour of their image's centre pixel.
 */
package com.belravel.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.util.LoadingSubMenuFragment;
import com.belravel.gameday.web.WebFragment;
import com.belravel.nba.allstar.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/**
	 * Reads the pixel at the bitmap's centre; for a 100×50 bitmap that is (50, 25). Callers check
	 * shows() first, so the BitmapDrawable cast holds.
	 */
	private static int colour(ImageView view) {
		BitmapDrawable image = (BitmapDrawable) view.getDrawable();
		return image.getBitmap().getPixel(image.getBitmap().getWidth() / 2, image.getBitmap().getHeight() / 2);
	}

	private static boolean shows(View view) {
		// True only for a visible ImageView whose drawable is already a loaded bitmap, which is
		// the point where colour() can be called.
		return view.getVisibility() == View.VISIBLE && view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable;
	}

	/** The feed's sponsor heads the screen; the ARENA page's and the MAP tab's web page's banners show feed ads, and a tap opens that ad's link. */
	@Test
	public void sponsorAndBannerShowFeedAdsAndATapOpensTheAd() throws Exception {
		// Maps each banner ad's centre colour to the link its tap should open; the banner may show
		// either ad.
		Map<Integer, String> links = new HashMap<Integer, String>();
		links.put(0xFFCC2222, "http://sponsor.example/shoes");
		links.put(0xFF2244CC, "http://sponsor.example/tickets");

		Activity activity = AppStart.launch();
		ImageView sponsor = (ImageView) activity.findViewById(R.id.activity_sponsor_header);
		for (Class<?> tab : Arrays.asList(LoadingSubMenuFragment.class, WebFragment.class)) {
			// Navigation item 1 holds the WebFragment and item 2 the LoadingSubMenuFragment.
			activity.getActionBar().setSelectedNavigationItem(tab == WebFragment.class ? 1 : 2);
			AppStart.idleUntil(() -> page(activity, tab) != null, 5000);
			View page = page(activity, tab).getView();
			ImageView banner = (ImageView) page.findViewById(R.id.yinz_fragment_ad_view);
			// Waits up to 15000 ms for the sponsor and banner bitmaps and for the ad frame to be
			// shown.
			AppStart.idleUntil(() -> shows(sponsor) && shows(banner) && page.findViewById(R.id.yinz_fragment_ad_frame).isShown(), 15000);
			// The sponsor heads the activity, so both tabs see the same sponsor image.
			assertEquals(0xFF22AA44, colour(sponsor));

			// An unknown banner colour gives null here, which the next assertion reports.
			String link = links.get(colour(banner));
			assertNotNull(link);
			banner.performClick();
			// getNextStartedActivity consumes the intent, so the second tab's loop pass sees only
			// its own tap.
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(link, opened.getDataString());
		}
	}

	/**
	 * Returns the fragment of the given class that is user-visible and has a view, or null while
	 * none does; idleUntil polls it.
	 */
	private static Fragment page(Activity activity, Class<?> tab) {
		for (Fragment f : activity.getFragmentManager().getFragments())
			if (tab.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) return f;
		return null;
	}

	/** What an ad service listener is told. */
	private static class Told implements AdService.AdListener {
		/**
		 * The fields are volatile so that the polling test thread sees values written by whatever
		 * thread runs the callback.
		 */
		volatile DynamicAd ad;
		volatile boolean error;

		public void onAdReceived(DynamicAd ad) { this.ad = ad; }
		public void onInlineAdsReceived(InlineAds inlines) {}
		public void onSponsorReceived(DynamicAd ad) {}
		public void onAdError() { error = true; }
	}

	/** A page's ads come from its record until the feed's expiration; then they are fetched again. */
	@Test
	public void adsAreKeptUntilTheyExpireThenFetchedAgain() throws Exception {
		// AD_SERVER_BASE_URL is static and shared by every test, so it is restored in the finally
		// block.
		String feed = AdService.AD_SERVER_BASE_URL;
		try {
			Told fresh = new Told(), expiring = new Told();
			AdService.getNextAd("RULE_FRESH", "", fresh);
			AppStart.idleUntil(() -> fresh.ad != null, 5000);
			AdService.AD_SERVER_BASE_URL = "http://ads-server.example/expiring";
			AdService.getNextAd("RULE_EXPIRING", "", expiring);
			AppStart.idleUntil(() -> expiring.ad != null, 5000);

			// the server has no feed any more: a kept record still answers, an expired one asks and fails
			AdService.AD_SERVER_BASE_URL = "http://ads-server.example/none";
			// The 1100 ms sleep must outlast the expiring feed's expiration but stay within the
			// fresh feed's.
			Thread.sleep(1100);
			Told kept = new Told(), expired = new Told();
			AdService.getNextAd("RULE_FRESH", "", kept);
			AdService.getNextAd("RULE_EXPIRING", "", expired);
			// The kept rule answers from its record without asking the server; the expired rule
			// asks the feedless URL and gets onAdError.
			AppStart.idleUntil(() -> kept.ad != null && expired.error, 5000);
			assertFalse(kept.error);
			assertTrue(kept.ad.id.startsWith("banner_"));
			assertEquals(null, expired.ad);
		} finally {
			AdService.AD_SERVER_BASE_URL = feed;
		}
	}
}
