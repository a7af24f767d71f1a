/*
 * Follows beacon messages from delivery to the MORE tab's Message Center. The Gimbal opt-in dialog
 * is accepted, GimbalService must be among the started services, and beaconHit feeds content
 * events straight into GimbalManager's static contextCoreConnector. The center is built from the
 * intent produced by the MORE tab's "Message Center" item. The test then checks its rows, opens
 * links by tapping rows, and deletes through the buttons that long presses reveal. longPress
 * builds a row from the adapter, calls the list's long-click listener itself and returns that row.
 */
package com.belravel.gameday.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.util.LoadingSubMenuFragmentTest;
import com.belravel.gameday.web.WebActivity;
import com.belravel.gameday.web.WebConfigOptions;
import com.belravel.nba.allstar.R;
import com.qualcommlabs.usercontext.protocol.ContentAttributes;
import com.qualcommlabs.usercontext.protocol.ContentDescriptor;
import com.qualcommlabs.usercontext.protocol.ContentEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/**
	 * A null extension gives empty attributes. Otherwise description_extension is appended to the
	 * description, as the second hit shows: "Free shirts at the gate" plus " until 9".
	 */
	private static void beaconHit(String title, String description, String extension, String url) {
		ContentAttributes attributes = new ContentAttributes(extension == null ? Collections.<String, String>emptyMap() : Collections.singletonMap("description_extension", extension));
		// Each content event here carries exactly one descriptor.
		GimbalManager.contextCoreConnector.deliverContentEvent(new ContentEvent(Arrays.asList(new ContentDescriptor(title, description, url, attributes))));
	}

	/** The user opts in to beacons; the messages beacons bring are listed in the MORE tab's message center, and a tap opens a message's link. */
	@Test
	public void optInThenMessagesAreListedAndOpenTheirLinks() throws Exception {
		Activity main = AppStart.launch();
		String optIn = main.getString(R.string.gimbal_opt_in_title);
		// The shown dialogs are searched by the opt-in title, since more than one dialog can be up
		// after launch; the last match is used.
		AlertDialog dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && optIn.equals(shadowOf((AlertDialog) d).getTitle().toString())) dialog = (AlertDialog) d;
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> true, 0);
		assertTrue(GimbalManager.contextCoreConnector.isPermissionEnabled());
		List<String> started = new ArrayList<String>();
		// getNextStartedService removes one intent per call, so the loop drains the queue until
		// null and collects each component as a string.
		for (Intent service; (service = shadowOf(main).getNextStartedService()) != null; )
			started.add(String.valueOf(service.getComponent()));
		assertTrue(started.contains(new ComponentName(main, GimbalService.class).toString()));

		beaconHit("Welcome", "Guest services are at section 104", null, "yc://feature/WEBSITE?url=http://api.example/web/guest&title=Guest%20Services");
		beaconHit("Halftime", "Free shirts at the gate", " until 9", "yc://feature/HOME");
		// This hit repeats the first one's description under a new title and does not appear in
		// the rows below.
		beaconHit("Welcome again", "Guest services are at section 104", null, "yc://feature/HOME");
		beaconHit("Store", "20% off jerseys", null, "yc://feature/BROWSER?url=http://store.example/allstar");

		Activity center = Robolectric.buildActivity(MessageCenterActivity.class,
				LoadingSubMenuFragmentTest.tap(main, LoadingSubMenuFragmentTest.showTab(main, 4), "Message Center")).setup().get();
		assertEquals(Arrays.asList("Welcome | Guest services are at section 104", "Halftime | Free shirts at the gate until 9", "Store | 20% off jerseys"),
				AppStart.rows(center));

		shadowOf((ListView) center.findViewById(R.id.list)).performItemClick(0);
		Intent web = shadowOf(center).getNextStartedActivity();
		WebConfigOptions options = (WebConfigOptions) web.getSerializableExtra(WebActivity.EXTRA_CONFIG_OPTIONS);
		// The WEBSITE action's url and title query parameters become the web options, with %20
		// decoded to a space.
		assertEquals("Guest Services http://api.example/web/guest", options.title + " " + options.url);
		shadowOf((ListView) center.findViewById(R.id.list)).performItemClick(2);
		// A BROWSER action instead starts an intent whose data is the url itself.
		assertEquals("http://store.example/allstar", shadowOf(center).getNextStartedActivity().getDataString());

		// A long press shows a row's delete button, which deletes that row even after another row was pressed.
		View first = longPress(center, 0);
		// A long press on row 1 after row 0 must not redirect the first row's delete button.
		longPress(center, 1);
		first.findViewById(R.id.gimbal_delete_button).performClick();
		assertEquals(Arrays.asList("Halftime | Free shirts at the gate until 9", "Store | 20% off jerseys"), AppStart.rows(center));
		longPress(center, 0).findViewById(R.id.gimbal_delete_button).performClick();
		// After the first delete, each remaining row is at position 0 in turn; with none left, the
		// empty-list text shows.
		longPress(center, 0).findViewById(R.id.gimbal_delete_button).performClick();
		assertEquals("You have no stored messages at this time.", ((TextView) center.findViewById(R.id.no_content_text)).getText().toString());
	}

	private static View longPress(Activity center, int position) {
		ListView list = (ListView) center.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		// The listener is called directly, with the row's position passed as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		return row;
	}
}
