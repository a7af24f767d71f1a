package com.belravel.common.android.ui.menu.side;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.web.WebActivity;
import com.belravel.nba.allstar.R;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** On a screen tall enough for the whole menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class NavigationDrawerMenuTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** Opens the drawer and waits until every row's icon and the sponsor logo show; returns the menu list. */
	private static ListView openDrawer(Activity activity) throws Exception {
		((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
		final ListView list = (ListView) activity.findViewById(R.id.navigation_menu);
		AppStart.idleUntil(() -> {
			// Fewer children than adapter items means some rows are not laid out yet; tap uses
			// getChildAt and would get null for such a row.
			if (list.getChildCount() < list.getCount()) return false;
			for (int i = 0; i < list.getChildCount(); i++) {
				ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.menu_icon);
				// A row without menu_icon may carry the sponsor logo instead; a row with neither
				// passes the check.
				if (icon == null) icon = (ImageView) list.getChildAt(i).findViewById(R.id.menu_sponsor_logo);
				// An icon whose drawable has not loaded, or that is not visible, keeps the wait
				// going.
				if (icon != null && (icon.getDrawable() == null || icon.getVisibility() != View.VISIBLE)) return false;
			}
			return true;
		}, 10000);
		return list;
	}

	private static void tap(ListView list, int position) {
		// Passes the row view, its position and the adapter's id, as a real tap would.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** The drawer lists the menu's logo, section, items, divider and sponsor with their icons; a yc:// entry opens its screen, which has the drawer too. */
	@Test
	public void drawerListsTheMenuAndOpensTheScreenAnEntryNames() throws Exception {
		Activity activity = AppStart.launch();
		ListView list = openDrawer(activity);
		// Only the last eight rows are compared. The eighth one has empty text.
		List<String> rows = AppStart.rows(activity);
		assertEquals(Arrays.asList("All-Star Game Day", "ALL-STAR WEEKEND", "Home", "Arena Map", "Links", "League Site", "Scores App", ""),
				rows.subList(rows.size() - 8, rows.size()));

		// Positions follow those eight rows: 3 is "Arena Map", 5 is "League Site" and 6 is "Scores
		// App".
		tap(list, 3);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		// The started activity is not launched by Robolectric, so it is built from the captured
		// intent to check that it has the same 8-row drawer.
		Activity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
		assertEquals(8, openDrawer(web).getCount());
	}

	/** A browser entry views its url; an app entry launches the installed app, or offers the store when it is missing. */
	@Test
	public void browserAndAppEntriesGoThroughTheResolver() throws Exception {
		Activity activity = AppStart.launch();
		ListView list = openDrawer(activity);

		tap(list, 5);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://league.example/", browser.getDataString());

		// The latest dialog is remembered so the wait notices a new one rather than one left by an
		// earlier step.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(list, 6);
		AppStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000);
		// Accepting the dialog starts a view intent for the store page of the missing package.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.idleUntil(() -> true, 0);
		assertEquals("https://play.google.com/store/apps/details?id=com.example.scores", shadowOf(activity).getNextStartedActivity().getDataString());

		// A launcher activity is registered for the package, so the same row now resolves to the
		// installed app and starts it instead of offering the store.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.scores");
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.scores";
		info.activityInfo.name = "com.example.scores.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(main, info);
		tap(list, 6);
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertNotNull(app);
		assertEquals("com.example.scores", app.getComponent().getPackageName());
	}
}
