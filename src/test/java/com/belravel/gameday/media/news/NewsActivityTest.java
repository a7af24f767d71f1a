/*
 * Exercises the news article screen three ways. First it is opened from its GAME TIME row. Second
 * it is opened directly by id for a body that has no html tag. Third it is opened by an id the
 * server lacks. Each test builds the activity from an intent and then runs the looper until the
 * content or the error popup appears, because the article arrives asynchronously.
 */
package com.belravel.gameday.media.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.MediaFragmentTest;
import com.belravel.nba.allstar.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** A news row opens its article: headline, date, image and body at the text size set; the web button opens the article's page. */
	@Test
	public void articleShowsAtTextSizeAndWebButtonOpensItsPage() throws Exception {
		Intent intent = MediaFragmentTest.openGameTimeItem("Starters take the floor");
		final NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		final TextView title = (TextView) news.findViewById(R.id.news_title);
		final ImageView image = (ImageView) news.findViewById(R.id.news_image);
		// The wait needs both the headline and the image, because the text can arrive before the
		// picture.
		AppStart.idleUntil(() -> title.getText().length() > 0 && image.getDrawable() instanceof BitmapDrawable, 10000);

		assertEquals("Starters take the floor", title.getText().toString());
		// The date shows as an abbreviated month, then the day and the year.
		assertEquals("Feb 15, 2026", ((TextView) news.findViewById(R.id.news_date)).getText().toString());
		TextView body = (TextView) news.findViewById(R.id.news_content);
		assertTrue(body.getText().toString().startsWith("The ten starters"));
		// The view reports its size in pixels. Dividing by the display density converts it back to
		// the unit the constant uses, with 0.01 tolerance for rounding.
		assertEquals(NewsActivity.DEFAULT_ARTICLE_TEXT_SIZE, body.getTextSize() / news.getResources().getDisplayMetrics().density, 0.01);

		news.findViewById(R.id.news_web_button).performClick();
		// The click only records the started intent, so it is read back from the activity's
		// shadow.
		Intent page = shadowOf(news).getNextStartedActivity();
		// Despite the button's name, the started intent carries a market URI, not a web address.
		assertEquals("market://details?id=com.nbadigital.gametimelite", page.getDataString());
	}

	/** An article body without an <html> tag is shown whole, after the style head. */
	@Test
	public void bodyWithoutHtmlTagIsShownWhole() throws Exception {
		// Article 304 is opened by id alone, without tapping a row. launch brings the app up first
		// and supplies the context for the intent.
		Intent intent = new Intent(AppStart.launch(), NewsActivity.class).putExtra(NewsActivity.EXTRA_ID, "304");
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		WebView html = (WebView) news.findViewById(R.id.news_content_html);
		// The shadow keeps the last loadDataWithBaseURL call. It stays null until the article has
		// been fetched and rendered.
		AppStart.idleUntil(() -> shadowOf(html).getLastLoadDataWithBaseURL() != null, 10000);
		// endsWith proves the body follows the style head directly, with nothing cut from it or
		// added after it.
		assertTrue(shadowOf(html).getLastLoadDataWithBaseURL().data.endsWith("</head><p>Bench points decided it.</p>"));
	}

	/** An article the server doesn't have ends in an error popup and an empty screen. */
	@Test
	public void missingArticleShowsErrorPopup() throws Exception {
		// The server answers 404 for id 399, which the popup title below checks.
		Intent intent = new Intent(AppStart.launch(), NewsActivity.class).putExtra(NewsActivity.EXTRA_ID, "399");
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		// The popup is the only sign that the load has finished, so the wait targets it, for up to
		// ten seconds.
		AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error 404", shadowOf(popup).getTitle().toString());
		// The title stays empty because nothing from the failed load reaches the views.
		assertEquals("", ((TextView) news.findViewById(R.id.news_title)).getText().toString());
	}
}
