/*
 * Checks the launcher screen: the five tab titles in order, and that the first row of the first
 * tab is the Skills Challenge event. It then selects each remaining tab in turn and checks that
 * the pager moves to that page and shows the expected fragment class.
 */
package com.belravel.gameday.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewPager;

import com.belravel.gameday.events.EventsFragment;
import com.belravel.gameday.media.MediaFragment;
import com.belravel.gameday.util.LoadingSubMenuFragment;
import com.belravel.gameday.web.WebFragment;
import com.belravel.nba.allstar.R;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The launcher shows the five tabs and DISCOVER's events; every tab's page then comes up. */
	@Test
	public void launcherShowsTabsWithEventsAndEveryTabOpens() throws Exception {
		Activity activity = AppStart.launch();
		assertEquals(Arrays.asList("DISCOVER", "MAP", "ARENA", "GAME TIME", "MORE"), AppStart.tabs(activity));
		assertTrue(AppStart.rows(activity).get(0).startsWith("Skills Challenge"));

		// The array is indexed by tab position. Entry 0 only keeps the indices aligned, because
		// the loop starts at 1 with tab 0 already showing.
		Class<?>[] pages = { EventsFragment.class, WebFragment.class, LoadingSubMenuFragment.class, MediaFragment.class, LoadingSubMenuFragment.class };
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		for (int i = 1; i < 5; i++) {
			activity.getActionBar().setSelectedNavigationItem(i);
			// An always-true condition with a zero timeout runs the main looper exactly once, so
			// the tab change and fragment creation can finish.
			AppStart.idleUntil(() -> true, 0);
			assertEquals(i, pager.getCurrentItem());
			// A fragment counts as shown if it is user-visible and has a view. If several qualify,
			// the last one found wins. If none does, shown stays null and the class check below
			// throws a NullPointerException.
			Fragment shown = null;
			for (Fragment f : activity.getFragmentManager().getFragments())
				if (f.getUserVisibleHint() && f.getView() != null) shown = f;
			assertEquals(pages[i], shown.getClass());
		}
	}
}
