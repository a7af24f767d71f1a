/*
 * Follows a photo gallery from its GAME TIME row to the slideshow. The test waits until five
 * thumbnails show loaded pictures, taps the third, and builds the slideshow from the intent that
 * tap started. It then swipes on the slideshow frame and checks the caption after each swipe,
 * because the caption's photo number shows which page is current.
 */
package com.belravel.gameday.media.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.MediaFragmentTest;
import com.belravel.gameday.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.allstar.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoThumbsActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** A photos row shows the gallery's thumbnails; a tap opens the slideshow at that photo, which pages left and right with its caption. */
	@Test
	public void galleryThumbOpensSlideshowAtThatPhotoAndPages() throws Exception {
		PhotoThumbsActivity gallery = Robolectric.buildActivity(PhotoThumbsActivity.class, MediaFragmentTest.openGameTimeItem("Red carpet arrivals")).setup().get();
		final List<ImageView> thumbs = new ArrayList<ImageView>();
		// The list is rebuilt on every looper pass, because thumbnails whose pictures have not
		// arrived are skipped and the count grows as they load.
		AppStart.idleUntil(() -> {
			thumbs.clear();
			collectThumbs(gallery.findViewById(R.id.photo_thumbs_frame), thumbs);
			return thumbs.size() == 5;
		}, 10000);
		// Index 2 is the third loaded thumbnail, so the slideshow should open at photo 3 of 5.
		thumbs.get(2).performClick();
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PhotoSlideshowActivity.class.getName(), intent.getComponent().getClassName());

		PhotoSlideshowActivity slideshow = Robolectric.buildActivity(PhotoSlideshowActivity.class, intent).setup().get();
		TextView caption = (TextView) slideshow.findViewById(R.id.photo_slideshow_detail_description);
		assertEquals("Red carpet arrivals, photo 3 of 5", caption.getText().toString());
		View frame = slideshow.findViewById(R.id.photo_slideshow_frame);
		// A left swipe moves forward, from photo 3 to photo 4. The two right swipes that follow go
		// back to photo 2.
		fling(frame, -1);
		assertEquals("Red carpet arrivals, photo 4 of 5", caption.getText().toString());
		fling(frame, 1);
		fling(frame, 1);
		assertEquals("Red carpet arrivals, photo 2 of 5", caption.getText().toString());
	}

	/** The thumbnails that show a loaded picture, in order. */
	private static void collectThumbs(View view, List<ImageView> thumbs) {
		// Only an ImageView already holding a bitmap counts. A thumbnail still loading is left
		// out, and it has no children to search.
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
			thumbs.add((ImageView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectThumbs(((ViewGroup) view).getChildAt(i), thumbs);
	}

	/** A quick swipe of the finger across the view: direction -1 to the left, 1 to the right. */
	private static void fling(View view, int direction) throws Exception {
		long t = SystemClock.uptimeMillis();
		// The start point is offset against the direction so the 200-pixel swipe is centred on the
		// view. For example, with direction -1 on a 480-wide view, the finger goes down at 340,
		// moves to 240 and lifts at 140. Both halves use integer division.
		float y = view.getHeight() / 2, from = view.getWidth() / 2 - direction * 100;
		// All three events share the down time t. Being 10 ms apart, they cover 200 pixels in 20
		// ms, a high velocity.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, from + direction * 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, from + direction * 200, y, 0));
		// One looper pass lets the page change and the caption update before the caller reads it.
		AppStart.idleUntil(() -> true, 0);
	}
}
