/*
 * Checks that YCUrl parses a mixed-case yc link into its authority, first path segment and decoded
 * query parameters. It also covers a link with no path and a link with a different scheme.
 */
package com.belravel.common.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belravel.gameday.main.AppStart;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YCUrlTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The scheme in any case makes a yc link; its authority, first path segment and decoded parameters are read. */
	@Test
	public void readsAuthorityFeatureAndDecodedParameters() {
		// The url parameter is percent-encoded so its own ? and = do not split the outer query.
		// Decoding gives back the inner URL, and %20 decodes to a space.
		YCUrl url = new YCUrl("YC://Feature/WEBSITE/more?url=http%3A%2F%2Feventapp.example%2F%3Fa%3D1&title=Fan%20Village");
		assertTrue(url.isYCLink());
		assertEquals("Feature", url.getAuthority());
		// The path is /WEBSITE/more, and only its first segment is returned.
		assertEquals("WEBSITE", url.getFirstPathSegment());
		assertEquals("http://eventapp.example/?a=1", url.getQueryParameter("url"));
		assertEquals("Fan Village", url.getQueryParameter("title"));
		// A missing parameter reads as null, not as an empty string.
		assertNull(url.getQueryParameter("resMajor"));
		assertNull(new YCUrl("yc://action").getFirstPathSegment());
		assertFalse(new YCUrl("http://eventapp.example/").isYCLink());
	}
}
