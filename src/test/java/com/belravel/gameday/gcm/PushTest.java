/*
 * Exercises push notifications from start to end: the opt-in prompt after launch, the C2DM
 * REGISTER service call, the REGISTRATION broadcast that answers it, the POSTs to /register on the
 * content server, and a RECEIVE broadcast turned into a notification and a dialog. Before each
 * test, device gives the Robolectric device an ANDROID_ID, clears BetterC2DMManager's static prefs
 * by reflection and calls init, so each test starts from its own app's preferences. Post counts
 * are taken before launch, since the server is started once for the class and earlier tests may
 * already have posted.
 */
package com.belravel.gameday.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The registration id is derived from this value: the test expects the name-based UUID of its
	 * UTF-8 bytes.
	 */
	private static final String ANDROID_ID = "3f2a9c0d11e5b7a4";
	private Application app;

	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/**
	 * Robolectric's device has no ANDROID_ID; a device always has one. BetterC2DMManager keeps the
	 * first preferences it opened in a static, while each test has a new app with its own: it
	 * starts again from this app's, as in a new process.
	 */
	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// prefs is private and static, so it needs setAccessible, and set(null, null) clears it
		// for the whole class before init reopens it.
		Field prefs = BetterC2DMManager.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
		BetterC2DMManager.init(app);
	}

	/** C2DM's reply to a REGISTER, sent to the app as Android would. */
	private void registrationReply(String extra, String value) {
		// The category is the package name, so the broadcast addresses this app, and the extra is
		// either registration_id or error.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName()).putExtra(extra, value));
	}

	private static String title(AlertDialog dialog) {
		// String.valueOf turns a missing title into "null" instead of throwing when equals is
		// called on it.
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** The prompt after the splash: Enable registers with C2DM, and the reply is POSTed with the tags; defaults follow. */
	@Test
	public void enableRegistersAndPostsTheDeviceWithItsTags() throws Exception {
		int before = AppStart.server.postsTo("/register").size();
		AppStart.launch();
		// The latest alert after launch is the Notifications prompt, and its positive button is
		// the one that opts in.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notifications", title(prompt));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idleUntil is given a condition that is already true and a 0 limit before the started
		// service is read.
		AppStart.idleUntil(() -> true, 0);

		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		// The sender extra must equal the project id from the app's strings.
		assertEquals(app.getString(R.string.google_api_project_id), register.getStringExtra("sender"));

		registrationReply("registration_id", "c2dm-token-1");
		// This one reply must lead to two new posts: the device with tags "all", then the default
		// tags, with a "Registration Successful" popup last.
		AppStart.idleUntil(() -> AppStart.server.postsTo("/register").size() >= before + 2
				&& title(ShadowAlertDialog.getLatestAlertDialog()).equals("Registration Successful"), 10000);
		List<ContentServer.Request> posts = AppStart.server.postsTo("/register");
		JSONObject registration = new JSONObject(posts.get(before).body);
		// The id sent is not the raw ANDROID_ID but the name-based UUID of its bytes.
		assertEquals(UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8")).toString(), registration.getString("id"));
		assertEquals("ANDROID", registration.getString("platform"));
		assertEquals("NBA_ALLSTAR", registration.getString("app_id"));
		assertEquals("c2dm-token-1", registration.getString("token"));
		assertEquals("all", registration.getString("tags"));
		// The second post repeats the same token with the default tag list "news,scores_final".
		JSONObject defaults = new JSONObject(posts.get(before + 1).body);
		assertEquals("c2dm-token-1", defaults.getString("token"));
		assertEquals("news,scores_final", defaults.getString("tags"));
		// After Enable, PREF_HAS_ACKED is true in BetterC2DMManager's preferences file.
		assertTrue(app.getSharedPreferences(BetterC2DMManager.PREFERENCES_FILE_NAME, 0).getBoolean(BetterC2DMManager.PREF_HAS_ACKED, false));
	}

	/** A C2DM error reply shows the error popup, undoes the opt-in and posts nothing. */
	@Test
	public void registrationErrorShowsItsPopupAndUndoesTheOptIn() throws Exception {
		int before = AppStart.server.postsTo("/register").size();
		AppStart.launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> true, 0);
		// HAS_OPTED_IN is static; Enable sets it before any reply has arrived.
		assertTrue(BetterC2DMManager.HAS_OPTED_IN);

		registrationReply("error", "SERVICE_NOT_AVAILABLE");
		AppStart.idleUntil(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals("Registration Error"), 5000);
		// The error reply sets the opt-in back to false, and the count check below shows nothing
		// was posted.
		assertFalse(BetterC2DMManager.HAS_OPTED_IN);
		assertEquals(before, AppStart.server.postsTo("/register").size());
	}

	/** A pushed message becomes a status notification; its tap opens the dialog, whose button follows the yc:// action. */
	@Test
	public void incomingMessageNotifiesAndOpensTheDialogWithItsAction() throws Exception {
		// There is no launch here; a registration reply alone comes before the message, so no
		// prompt is involved.
		registrationReply("registration_id", "c2dm-token-2");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", "Dunk Contest\\nFinals start at 8 PM\\nCenter court")
				.putExtra("action", "yc://feature/WEBSITE?url=http://eventapp.example/dunk")
				.putExtra("sound", "default"));
		AppStart.idleUntil(() -> true, 0);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// contentIntent is a PendingIntent; its saved intent is what a tap on the notification
		// would start.
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(StatusNotificationDialogActivity.class.getName(), tap.getComponent().getClassName());

		StatusNotificationDialogActivity dialog = Robolectric.buildActivity(StatusNotificationDialogActivity.class, tap).setup().get();
		assertEquals("All-Star Game Day", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("Dunk Contest", ((TextView) dialog.findViewById(R.id.dialog_subtitle)).getText().toString());
		assertEquals("Finals start at 8 PM\nCenter court\n", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		Button launch = (Button) dialog.findViewById(R.id.dialog_button_launch);
		assertEquals("View Website", launch.getText().toString());
		launch.performClick();
		Intent opened = shadowOf(dialog).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://eventapp.example/dunk", ((WebConfigOptions) opened.getSerializableExtra(WebActivity.EXTRA_CONFIG_OPTIONS)).url);
		// Pressing the button both starts the web screen and finishes the dialog.
		assertTrue(dialog.isFinishing());
	}
}
