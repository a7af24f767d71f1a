/*
 * Round-trips a location fix through LocationCache in the app's shared preferences. It persists
 * the fix, checks that the stored latitude string is neither empty nor the plain number, retrieves
 * a Location with every field intact, and after clear() sees the cache report expired.
 */
package com.belravel.common.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.belravel.gameday.main.AppStart;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationCacheTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The last fix is stored encrypted and read back whole while fresh; a cleared cache reads as expired. */
	@Test
	public void lastFixIsKeptEncryptedUntilCleared() {
		Context app = RuntimeEnvironment.getApplication();
		// The time is cut to whole seconds, so 1234567 ms becomes 1234000, before the exact
		// getTime comparison.
		long time = System.currentTimeMillis() / 1000 * 1000;
		LocationCache.persist(app, 40.44062, -79.99589, 12.0, new Date(time));
		String stored = app.getSharedPreferences(LocationCache.PREFERENCES_FILENAME, Context.MODE_PRIVATE)
				.getString(LocationCache.PREFERENCES_LAST_LAT, "");
		// The stored string is the failure message, so a failing run shows what was written.
		assertFalse(stored, stored.isEmpty() || stored.contains("40.44062"));

		Location fix = LocationCache.retrieve(app);
		assertEquals(40.44062, fix.getLatitude(), 0);
		assertEquals(-79.99589, fix.getLongitude(), 0);
		assertEquals(12.0f, fix.getAccuracy(), 0);
		assertEquals(time, fix.getTime());
		// The limit is 600000 ms (ten minutes); a fix stored a moment ago is within it.
		assertFalse(LocationCache.isExpired(app, 600000));

		LocationCache.clear(app);
		assertTrue(LocationCache.isExpired(app, 600000));
	}
}
