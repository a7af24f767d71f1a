/*
 * Checks that the main screen picks up server changes and that the second splash works. The first
 * test copies the stub content to a temporary directory and points a new ContentServer at the
 * copy, so feed files can be edited. It then checks that the refresh button, and later the
 * scheduled autoupdate, show the edited rows. The original server is restored in a finally block,
 * so later tests still see the unchanged content. The second test lets one launch save the splash
 * image, then makes a second launch and times how long the splash shows.
 */
package com.belravel.gameday.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.main.MainActivity;
import com.belravel.nba.allstar.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class YinzUniversalActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The action bar's refresh (on DISCOVER), then an autoupdate (on GAME TIME), reload the current tab and show the feed as the server now has it. */
	@Test
	public void refreshAndAutoupdateShowWhatChangedOnTheServer() throws Exception {
		// The stand-in serves a copy of the content, so the feed is changed without touching the tree.
		Path content = Paths.get("stubs/content"), copy = Files.createTempDirectory("content");
		// Files.walk yields the root first and parents before their children, so each directory is
		// copied before the files in it. The root itself maps onto the temporary directory, which
		// already exists and is empty, so REPLACE_EXISTING lets that first copy succeed.
		try (Stream<Path> files = Files.walk(content)) {
			for (Path p : (Iterable<Path>) files::iterator)
				Files.copy(p, copy.resolve(content.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		// The old server is stopped before it is replaced, since every helper reads the shared
		// static AppStart.server.
		AppStart.server.stop();
		AppStart.server = new ContentServer(copy.toFile());
		try {
			final Activity activity = AppStart.launch();
			Path events = copy.resolve("api.example/events/list");
			// Adds "New " before every Title attribute, so a title of "Skills Challenge" reaches
			// the screen as "New Skills Challenge" once refreshed.
			Files.write(events, new String(Files.readAllBytes(events), "UTF-8").replace(" Title=\"", " Title=\"New ").getBytes("UTF-8"));
			activity.findViewById(R.id.refresh_image_view).performClick();
			AppStart.idleUntil(() -> AppStart.rows(activity).get(0).startsWith("New Skills Challenge"), 10000);

			activity.getActionBar().setSelectedNavigationItem(3);
			Path feed = copy.resolve("api.example/media/gametime");
			String media = new String(Files.readAllBytes(feed), "UTF-8");
			// Adding 7 skips past "<Title>" itself, so this gives the text of the first title in
			// the feed.
			String first = media.substring(media.indexOf("<Title>") + 7, media.indexOf("</Title>"));
			// The unchanged feed must be on screen before the edit, so that the "Live " rows can
			// only come from the autoupdate.
			AppStart.idleUntil(() -> AppStart.rows(activity).stream().anyMatch(r -> r.startsWith(first)), 10000);

			Files.write(feed, media.replace("<Title>", "<Title>Live ").getBytes("UTF-8"));
			// Moves the main looper's clock forward by one autoupdate period, so the scheduled
			// reload runs without waiting in real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AutoupdateManager.AUTOUPDATE_PERIOD));
			AppStart.idleUntil(() -> AppStart.rows(activity).stream().anyMatch(r -> r.startsWith("Live ")), 10000);
		} finally {
			AppStart.server.stop();
			AppStart.server = new ContentServer(new File("stubs/content"));
		}
	}

	/** The first launch fetches the second splash's config and stores its image; the next launch shows it for its duration. */
	@Test
	public void secondSplashIsStoredThenShownOnTheNextLaunch() throws Exception {
		AppStart.launch();
		Context app = RuntimeEnvironment.getApplication();
		// The test polls for a file with content, because the image is written some time after
		// launch.
		File image = new File(app.getDir(YinzUniversalActivity.APP_IMAGES_DIRECTORY, Context.MODE_PRIVATE), "second_splash_portrait.png");
		AppStart.idleUntil(() -> image.length() > 0, 10000);

		// The second start uses the package's launcher intent, as a user's tap on the app icon
		// would.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity next = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		final ImageView splash = (ImageView) next.findViewById(R.id.yinz_tablet_activity_secondsplash);
		AppStart.idleUntil(() -> splash.getVisibility() == View.VISIBLE, 10000);
		assertNotNull(splash.getDrawable());
		// The time is taken only once the splash is seen visible, so the 900 ms check counts only
		// the display from that point on.
		long shown = System.currentTimeMillis();
		AppStart.idleUntil(() -> splash.getVisibility() == View.GONE, 10000);
		assertTrue(System.currentTimeMillis() - shown >= 900);
		assertTrue(next.getActionBar().isShowing());
	}
}
