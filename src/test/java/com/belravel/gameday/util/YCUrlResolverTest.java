package com.belravel.gameday.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.belravel.common.android.util.YCUrl;
import com.belravel.gameday.main.AppStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YCUrlResolverTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** An unknown yc:// link opens nothing; a plain web link opens a view of itself. */
	@Test
	public void unknownYcLinkOpensNothingAndPlainLinkOpensItsOwnView() {
		Application app = RuntimeEnvironment.getApplication();
		assertNull(YCUrlResolver.resolveUrl(new YCUrl("yc://feature/SCOREBOARD?id=1"), app, YCUrlResolver.LaunchType.PUSH_TOP));
		assertNull(YCUrlResolver.resolveUrl(new YCUrl("yc://place/VENUE?id=1"), app, YCUrlResolver.LaunchType.PUSH_TOP));

		// A plain Activity supplies a context whose started activities the shadow records.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Intent view = YCUrlResolver.resolveUrl(new YCUrl("http://eventapp.example/schedule"), screen, YCUrlResolver.LaunchType.PUSH_TOP);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://eventapp.example/schedule", view.getDataString());
		// The resolver starts the intent as well as returning it, so the same URL appears among
		// the screen's started activities.
		assertEquals("http://eventapp.example/schedule", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
