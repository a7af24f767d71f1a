package com.belravel.gameday.contests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.util.LoadingSubMenuFragmentTest;
import com.belravel.nba.allstar.R;
import com.experience.android.activities.ExperienceWebViewActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContestActivityTest {
	private static final String ENTER = "/contests/enter/701";
	private static Activity contests;
	private static ActivityController<ContestEntryActivity> formController;

	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/**
	 * MORE's Contests item lists the contests; a row opens the partner's screen and the contest's
	 * detail, loaded by its id; Enter opens the form, whose entry is posted and answered with the
	 * contest's success popup.
	 */
	@Test
	public void contestIsListedShownAndEntered() throws Exception {
		int before = AppStart.server.postsTo(ENTER).size();
		Activity form = entryForm();
		assertEquals(ExperienceWebViewActivity.class.getName(), shadowOf(contests).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Enter Now", ((TextView) contests.findViewById(R.id.button_text)).getText().toString());

		type(form, "Pat Fan", "pat@fans.example", "555-0100");
		// What was typed survives the form being recreated, as on a rotation.
		form = formController.recreate().get();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		redeem(form);
		// The post is recorded before it is answered: the answer's popup is waited for.
		AppStart.idleUntil(() -> AppStart.server.postsTo(ENTER).size() > before && ShadowAlertDialog.getLatestAlertDialog() != shown, 10000);
		ContentServer.Request post = AppStart.server.postsTo(ENTER).get(before);
		assertEquals("[Pat Fan] [pat@fans.example] [555-0100]", post.headers.get("Name") + " " + post.headers.get("Email") + " " + post.headers.get("Phone"));
		assertEquals("You're in!", popup());
	}

	/** Each required field left empty shows its popup and nothing is posted; an entry the server can't take shows the error popup. */
	@Test
	public void emptyFieldsAndFailedPostShowTheirPopups() throws Exception {
		int before = AppStart.server.postsTo(ENTER).size();
		Activity form = entryForm();
		type(form, "", "", "");
		redeem(form);
		assertEquals("Name required", popup());
		type(form, "Pat Fan", "", "");
		redeem(form);
		assertEquals("Email required", popup());
		type(form, "Pat Fan", "pat@fans.example", "");
		redeem(form);
		assertEquals("Phone required", popup());
		assertEquals(before, AppStart.server.postsTo(ENTER).size());

		// The server can't be reached: the proxy points at a closed port while the entry goes out.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			type(form, "Pat Fan", "pat@fans.example", "555-0100");
			redeem(form);
			AppStart.idleUntil(() -> "Error ".equals(popup()), 10000);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals(before, AppStart.server.postsTo(ENTER).size());
	}

	/** The form is left while its entry is out: when the answer comes, the spinner still goes and nothing fails. */
	@Test
	public void formLeftWhileEntryIsOutEndsQuietly() throws Exception {
		Activity form = entryForm();
		type(form, "Pat Fan", "pat@fans.example", "555-0100");
		View spinner = form.findViewById(R.id.yinz_tablet_activity_spinner_frame);
		String port = System.getProperty("http.proxyPort");
		// The proxy points at a socket that holds the entry until the form is gone.
		try (ServerSocket held = new ServerSocket(0)) {
			held.setSoTimeout(10000);
			System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
			redeem(form);
			assertEquals(View.VISIBLE, spinner.getVisibility());
			Socket entry;
			while (!new BufferedReader(new InputStreamReader((entry = held.accept()).getInputStream())).readLine().contains(ENTER))
				entry.close();
			formController.pause().stop().destroy();
			entry.close();
			held.close();
			AppStart.idleUntil(() -> spinner.getVisibility() == View.GONE, 10000);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Opens MORE's Contests, taps the first contest, waits for its detail and taps Enter; returns the form that opens. */
	private static Activity entryForm() throws Exception {
		Activity main = AppStart.launch();
		ViewGroup more = LoadingSubMenuFragmentTest.showTab(main, 4);
		contests = Robolectric.buildActivity(ContestActivity.class, LoadingSubMenuFragmentTest.tap(main, more, "Contests")).setup().get();
		AppStart.idleUntil(() -> AppStart.rows(contests).equals(Arrays.asList("Courtside Seats", "Signed Jersey")), 10000);
		ListView list = (ListView) contests.findViewById(R.id.media_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Terms come only with the detail feed of the contest's id.
		AppStart.idleUntil(() -> contests.findViewById(R.id.terms_text) != null
				&& "One entry per person. Must be 18 or older.".equals(((TextView) contests.findViewById(R.id.terms_text)).getText().toString()), 10000);
		contests.findViewById(R.id.enter_button).performClick();
		formController = Robolectric.buildActivity(ContestEntryActivity.class, shadowOf(contests).getNextStartedActivity()).setup();
		return formController.get();
	}

	private static void type(Activity form, String name, String email, String phone) {
		((EditText) form.findViewById(R.id.name)).setText(name);
		((EditText) form.findViewById(R.id.email)).setText(email);
		((EditText) form.findViewById(R.id.phone)).setText(phone);
	}

	/** Taps the action bar's Redeem button. */
	private static void redeem(Activity form) {
		ArrayList<View> found = new ArrayList<View>();
		form.getWindow().getDecorView().findViewsWithText(found, "Redeem", View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String popup() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}
}
