/*
 * Opens gallery 601 directly by type and id, taps a photo thumbnail, and uses the slideshow's
 * share popup three times: email, text message and save. Email is checked through the chooser that
 * wraps the send intent, and the text message through an sms: intent with an sms_body extra.
 * Saving is checked by the confirmation popup and the single JPEG that appears in the app's folder
 * on external storage. The helpers find thumbnails by their Photo tag and choose popup rows by
 * index.
 */
package com.belravel.gameday.media.photos.slideshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.photos.PhotoThumbsActivity;
import com.belravel.gameday.media.photos.data.Photo;
import com.belravel.nba.allstar.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlideshowSharingTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The first view under root tagged with a Photo: a thumbnail of the gallery. */
	static View thumb(View root) {
		// The search is depth-first, so the first Photo-tagged view in child order wins.
		if (root.getTag() instanceof Photo) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = thumb(((ViewGroup) root).getChildAt(i));
				if (found != null) return found;
			}
		// The result is null until the gallery has loaded, and the caller's wait relies on that.
		return null;
	}

	/** Picks a row of the share popup that the share button opens. */
	static void share(Activity slideshow, int row) throws Exception {
		slideshow.findViewById(R.id.photo_slideshow_share_button).performClick();
		// isShowing is checked as well, so that a dismissed popup from an earlier share, which can
		// still be the latest dialog, is not used.
		AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// Row 4 being Save Image confirms the row order the callers' indices rely on: 2 for email,
		// 3 for text, 4 for save.
		assertEquals("Save Image", popup.getListView().getAdapter().getItem(4).toString());
		shadowOf(popup).clickOnItem(row);
	}

	/** A photo of a gallery is sent by email and text with its text and link, and saved to the device. */
	@Test
	public void slideshowSharesThePhotoByEmailAndTextAndSavesIt() throws Exception {
		Activity app = AppStart.launch();
		final Activity thumbs = Robolectric.buildActivity(PhotoThumbsActivity.class, new Intent(app, PhotoThumbsActivity.class)
				.putExtra(PhotoThumbsActivity.EXTRA_GALLERY_TYPE, "MEDIA").putExtra(PhotoThumbsActivity.EXTRA_GALLERY_ID, "601")).setup().get();
		// thumb returns null until the gallery's thumbnails exist, so the tap waits for them.
		AppStart.idleUntil(() -> thumb(thumbs.getWindow().getDecorView()) != null, 10000);
		thumb(thumbs.getWindow().getDecorView()).performClick();
		// The tap only records its intent, so the slideshow is built from that intent by hand.
		final Activity slideshow = Robolectric.buildActivity(PhotoSlideshowActivity.class, shadowOf(thumbs).getNextStartedActivity()).setup().get();
		// Sharing waits until the slideshow has a photo on screen.
		AppStart.idleUntil(() -> ((ImageView) slideshow.findViewById(R.id.photo_slideshow_view_photo)).getDrawable() != null, 10000);

		share(slideshow, 2);
		Intent email = shadowOf(slideshow).getNextStartedActivity();
		// Email goes through a chooser, and the real send intent is carried inside it as
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, email.getAction());
		// The shared text is the gallery title, a colon, and the photo's link.
		assertEquals("Red carpet arrivals: http://www.example/photos/601-1",
				((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		share(slideshow, 3);
		Intent text = shadowOf(slideshow).getNextStartedActivity();
		// A text message is an sms: intent whose body travels in the sms_body extra.
		assertEquals("sms:", text.getDataString());
		assertEquals("Red carpet arrivals: http://www.example/photos/601-1", text.getStringExtra("sms_body"));

		// The device has its storage card in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This is the folder the app saves into. One save should leave exactly one file in it.
		final File dir = new File(Environment.getExternalStorageDirectory(), "All-Star Game Day");
		share(slideshow, 4);
		// The checks below rely on the file being written by the time this popup appears.
		AppStart.idleUntil(() -> "Image saved".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000);
		assertEquals(1, dir.listFiles().length);
		// The name must be image, then digits, then .jpg, and a length above zero shows that data
		// was written.
		assertTrue(dir.listFiles()[0].getName().matches("image\\d+\\.jpg"));
		assertTrue(dir.listFiles()[0].length() > 0);
	}
}
