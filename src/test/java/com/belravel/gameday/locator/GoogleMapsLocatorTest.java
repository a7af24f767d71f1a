/*
 * Walks the app to the floor map as a user would: launch, select the third tab, tap Venue Guide,
 * then tap Floor Maps. Each next activity is built from the intent the previous tap produced. The
 * test then checks the action bar title and reads the map fragment's camera for its target and
 * zoom.
 */
package com.belravel.gameday.locator;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.util.LoadingSubMenuActivity;
import com.belravel.gameday.util.LoadingSubMenuFragmentTest;
import com.belravel.nba.allstar.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapsLocatorTest {
	/**
	 * The server must exist before the app launches. startServer creates it only once, so every
	 * test class shares the same server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** ARENA, Venue Guide, Floor Maps: the floor map opens with its title and centres on the venue. */
	@Test
	public void floorMapOpensCentredOnVenue() throws Exception {
		Activity main = AppStart.launch();
		// Index 2 is the third tab. The container showTab returns is the one tap searches for the
		// row title.
		ViewGroup arena = LoadingSubMenuFragmentTest.showTab(main, 2);
		// Robolectric records a started activity instead of launching it, so the screen is built
		// by hand from the intent the tap produced.
		Activity venue = Robolectric.buildActivity(LoadingSubMenuActivity.class, LoadingSubMenuFragmentTest.tap(main, arena, "Venue Guide")).setup().get();
		ViewGroup list = LoadingSubMenuFragmentTest.showScreen(venue);
		FragmentActivity map = Robolectric.buildActivity(GoogleMapsLocator.class, LoadingSubMenuFragmentTest.tap(venue, list, "Floor Maps")).setup().get();

		assertEquals("Floor Maps", map.getActionBar().getTitle().toString());
		CameraUpdate camera = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.google_maps_locator_map)).getMap().getCamera();
		// The 1e-5 degree delta absorbs floating-point error in the camera target without
		// accepting a different point.
		assertEquals(40.750546, camera.target.latitude, 1e-5);
		assertEquals(-73.993286, camera.target.longitude, 1e-5);
		// A delta of 0 means the zoom must match exactly.
		assertEquals(18, camera.zoom, 0);
	}
}
