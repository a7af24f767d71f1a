package com.belravel.gameday.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.audio.AudioActivity;
import com.belravel.gameday.media.news.NewsActivity;
import com.belravel.gameday.media.photos.PhotoThumbsActivity;
import com.belravel.gameday.video.VideoPlayerActivity;
import com.belravel.nba.allstar.R;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The GAME TIME tab's list, once its feed has come in. */
	static ListView gameTimeList(Activity activity) throws Exception {
		activity.getActionBar().setSelectedNavigationItem(3);
		MediaFragment fragment = null;
		for (Fragment f : activity.getFragmentManager().getFragments())
			if (f instanceof MediaFragment) fragment = (MediaFragment) f;
		final ListView list = (ListView) fragment.getView().findViewById(R.id.media_list);
		AppStart.idleUntil(() -> list.getAdapter().getCount() > 0, 10000);
		return list;
	}

	/** Taps the GAME TIME row with this title and returns the intent of the screen it started. */
	static Intent tap(Activity activity, ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((MediaRow) list.getAdapter().getItem(i)).item.title.equals(title))
				list.performItemClick(null, i, i);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Launches the app, opens GAME TIME and taps the row with this title, as a user does. */
	public static Intent openGameTimeItem(String title) throws Exception {
		Activity activity = AppStart.launch();
		return tap(activity, gameTimeList(activity), title);
	}

	/** Tab 3 lists the stand-in's items of every kind, each with its title, time and thumbnail. */
	@Test
	public void gameTimeTabListsItemsWithTitlesTimesAndThumbnails() throws Exception {
		final ListView list = gameTimeList(AppStart.launch());
		assertEquals(12, list.getAdapter().getCount());
		AppStart.idleUntil(() -> {
			ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.media_item_image);
			return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160;
		}, 10000);
		View row = list.getChildAt(1);
		assertEquals("Warm-up highlights", ((TextView) row.findViewById(R.id.media_item_title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.media_item_date)).getText().toString().matches("\\d+:05 [AP]M"));
	}

	/** A tap opens the screen of the item's kind: news by id, video by stream, audio with the item, a gallery by id. */
	@Test
	public void tapDispatchesByMediaKind() throws Exception {
		Activity activity = AppStart.launch();
		ListView list = gameTimeList(activity);

		Intent news = tap(activity, list, "First quarter recap");
		assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("302", news.getStringExtra(NewsActivity.EXTRA_ID));

		Intent video = tap(activity, list, "Top dunks of the first half");
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://media.example/video/402.mp4", video.getStringExtra(VideoPlayerActivity.EXTRA_URL));

		Intent audio = tap(activity, list, "Halftime interview");
		assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
		SerializableMediaItem item = (SerializableMediaItem) audio.getSerializableExtra(AudioActivity.EXTRA_ITEM);
		assertEquals(Arrays.asList("502", "http://media.example/audio/502.mp3"), Arrays.asList(item.id, item.url));

		Intent photos = tap(activity, list, "Halftime show");
		assertEquals(PhotoThumbsActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("MEDIA", photos.getStringExtra(PhotoThumbsActivity.EXTRA_GALLERY_TYPE));
		assertEquals("602", photos.getStringExtra(PhotoThumbsActivity.EXTRA_GALLERY_ID));
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}
}
