/*
 * Drives the news article's Tweet flow in Robolectric against the local ContentServer, which
 * records the requests the app sends. article() opens article 301 and waits for its feed,
 * compose() taps Tweet and waits for the composer fragment, and send() taps the composer's Tweet
 * button and reads back the status from the newest statuses/update post. The three tests cover
 * three cases: signing in with a PIN and then posting, dialogs answered after the screen's state
 * was saved, and the 140-character countdown with truncation. The third test writes the saved
 * sign-in into the preferences itself, so it skips the sign-in step.
 */
package com.belravel.gameday.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.media.news.NewsActivity;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import java.net.URLDecoder;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterPostFragmentTest {
	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class; send and the access-token check read the
		// requests that AppStart.server has recorded.
		AppStart.startServer();
	}

	/** The app started, then the news article 301 (its feed carries the share texts) from its intent. */
	static ActivityController<NewsActivity> article() throws Exception {
		// The launched app only supplies a context for the intent; the article screen is built and
		// set up directly from that intent.
		Activity app = AppStart.launch();
		ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class,
				new Intent(app, NewsActivity.class).putExtra(NewsActivity.EXTRA_ID, "301")).setup();
		final Activity news = controller.get();
		// Waits up to 10 s for a non-empty title, which is the sign that the article's feed has
		// been shown, before the caller taps Tweet.
		AppStart.idleUntil(() -> ((TextView) news.findViewById(R.id.news_title)).getText().length() > 0, 10000);
		return controller;
	}

	/** Taps the screen's Tweet button and returns the composer once it shows. */
	static DialogFragment compose(final Activity activity) throws Exception {
		activity.findViewById(R.id.news_twitter_button).performClick();
		// The composer is added as a fragment, not shown at once, so this polls for the
		// "PostTweet" tag instead of looking it up right after the click.
		AppStart.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("PostTweet") != null, 5000);
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("PostTweet");
	}

	/** Taps Tweet and returns the status the stand-in received. */
	static String send(DialogFragment composer) throws Exception {
		// Posts from earlier tests stay on the shared server, so the count taken here lets the
		// wait below notice only the post this tap causes.
		final int before = AppStart.server.postsTo("/1.1/statuses/update.json").size();
		composer.getDialog().findViewById(R.id.button_tweet).performClick();
		// Waits for both a new post and the composer's removal, so the status returned belongs to
		// this tap and the dialog has closed after sending.
		AppStart.idleUntil(() -> AppStart.server.postsTo("/1.1/statuses/update.json").size() > before && !composer.isAdded(), 10000);
		List<ContentServer.Request> posts = AppStart.server.postsTo("/1.1/statuses/update.json");
		String body = posts.get(posts.size() - 1).body;
		// Keeps only the status parameter's value and decodes it; a body
		// "a=1&status=Go%20West%21&b=2" gives "Go%20West%21" and then "Go West!". Without a status
		// parameter the pattern does not match and the whole body is decoded.
		return URLDecoder.decode(body.replaceFirst("^.*?status=([^&]*).*$", "$1"), "UTF-8");
	}

	/** Not signed in: Authorize opens Twitter's page, the PIN gets the access token, and the tweet goes out. */
	@Test
	public void tweetButtonSignsInWithPinAndPostsTheTweet() throws Exception {
		Activity news = article().get();
		DialogFragment composer = compose(news);
		EditText input = (EditText) composer.getDialog().findViewById(R.id.twitter_post_input);
		String prefix = "Starters take the floor #AllStarGameDay http://www.example/news/301 ";
		assertEquals(prefix, input.getText().toString());
		// The prefix is 68 characters long, so the counter must read 140 - 68 = 72 before anything
		// is typed.
		assertEquals(String.valueOf(140 - prefix.length()), ((TextView) composer.getDialog().findViewById(R.id.twitter_post_chars_left)).getText().toString());

		// With no saved sign-in, opening the composer also raises this alert.
		AlertDialog notAuthorized = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Not Authorized", shadowOf(notAuthorized).getTitle().toString());
		// The positive button starts sign-in, and the authorize page opens asynchronously, so the
		// test polls for the started activity.
		notAuthorized.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> shadowOf(news).peekNextStartedActivity() != null, 10000);
		Intent page = shadowOf(news).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// The authorize page must carry the request token that the server returned in the step
		// before.
		assertEquals("https://api.twitter.example/oauth/authorize?oauth_token=request-token",
				((WebConfigOptions) page.getSerializableExtra(WebActivity.EXTRA_CONFIG_OPTIONS)).url);

		// The PIN is typed into the TwitterSettings dialog, and its auth button trades the PIN for
		// an access token; the dialog closes once that is done.
		final DialogFragment settings = (DialogFragment) news.getFragmentManager().findFragmentByTag("TwitterSettings");
		((EditText) settings.getDialog().findViewById(R.id.twitter_settings_pin)).setText("4321");
		settings.getDialog().findViewById(R.id.twitter_settings_button_auth).performClick();
		AppStart.idleUntil(() -> !settings.isAdded(), 10000);
		// The most recent access-token request must carry the typed PIN as its oauth_verifier.
		assertTrue(AppStart.server.postsTo("/oauth/access_token").get(AppStart.server.postsTo("/oauth/access_token").size() - 1).body.contains("oauth_verifier=4321"));

		input.append("Go West!");
		// "Go West!" is 8 characters long, which takes the counter from 72 down to 64.
		assertEquals(String.valueOf(140 - prefix.length() - 8), ((TextView) composer.getDialog().findViewById(R.id.twitter_post_chars_left)).getText().toString());
		assertEquals(prefix + "Go West!", send(composer));
	}

	/**
	 * A sign-in dialog closed with Back is removed. Answers that come after the screen's state was
	 * saved, as the sign-in and send threads give them, close the dialogs without failing.
	 */
	@Test
	public void closedSignInIsRemovedAndLateAnswersCloseQuietly() throws Exception {
		// The controller is kept so the test can take the screen through pause, state saving and
		// stop later on.
		ActivityController<NewsActivity> controller = article();
		Activity news = controller.get();
		DialogFragment composer = compose(news);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> true, 0);
		((DialogFragment) news.getFragmentManager().findFragmentByTag("TwitterSettings")).getDialog().cancel();
		AppStart.idleUntil(() -> true, 0);
		// Cancelling the dialog, as Back does, must remove its fragment from the manager and not
		// just hide it.
		assertNull(news.getFragmentManager().findFragmentByTag("TwitterSettings"));

		// The user is still not signed in, so Tweet raises the alert again, and its positive
		// button adds a new TwitterSettings dialog.
		composer.getDialog().findViewById(R.id.button_tweet).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> true, 0);
		TwitterSettingsFragment settings = (TwitterSettingsFragment) news.getFragmentManager().findFragmentByTag("TwitterSettings");
		// Once the instance state is saved, a plain fragment commit would throw
		// IllegalStateException. The test has no assertion and passes only if the two null answers
		// below close their dialogs without throwing.
		controller.pause().saveInstanceState(new Bundle()).stop();
		settings.onAuthorized(null);
		((TwitterPostFragment) composer).onTweetSent(null);
	}

	/** The count goes below zero past 140 characters, and what is posted is cut at 140. */
	@Test
	public void tweetLengthCountsDownFrom140AndIsCutThere() throws Exception {
		Activity news = article().get();
		// Stores a token, secret and state under the keys the composer reads, so this test reaches
		// send with no Not Authorized alert and no PIN step.
		news.getSharedPreferences("twitter settings preferences", 0).edit()
				.putString("twitter settings pref auth key", "access-token")
				.putString("twitter settings pref auth secret", "access-secret")
				.putInt("twitter settings pref auth state", 2).commit();
		DialogFragment composer = compose(news);
		EditText input = (EditText) composer.getDialog().findViewById(R.id.twitter_post_input);
		// The char array starts as 150 '\0' characters, and replace turns them into 150 'x'
		// characters.
		String text = new String(new char[150]).replace('\0', 'x');
		input.setText(text);
		// Typing 150 characters against a limit of 140 leaves 140 - 150 = -10.
		assertEquals("-10", ((TextView) composer.getDialog().findViewById(R.id.twitter_post_chars_left)).getText().toString());
		assertEquals(text.substring(0, 140), send(composer));
	}
}
