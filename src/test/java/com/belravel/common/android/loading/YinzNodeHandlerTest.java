/*
 * Checks that YinzNodeHandler.updateNode copies a parsed YinzNode's attributes into BaseConfig's
 * static status and then calls the listener. A second update with a bare node shows the statuses
 * falling back.
 */
package com.belravel.common.android.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.gameday.main.AppStart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YinzNodeHandlerTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** A feed's YinzNode sets the venue and market status and tells the listener; the ad source only when given. */
	@Test
	public void yinzNodeSetsTheStatusAndTellsTheListener() {
		// The list keeps the order of the calls, so the assertions check both which callbacks ran
		// and their order.
		final List<String> told = new ArrayList<String>();
		YinzNodeListener listener = new YinzNodeListener() {
			// BaseConfig is read inside the callback, so the assertion also proves the status was
			// set before the listener was told.
			public void onVenueStatusUpdate() { told.add("venue " + BaseConfig.venueStatus()); }
			public void onMarketStatusUpdate() { told.add("market " + BaseConfig.marketMode()); }
			public void setAdSource(YinzMenuActivity.AdSource source) { told.add("ads " + source); }
		};
		// VenueStatus "O" becomes OUT_OF_VENUE, MarketMode "I" becomes IN_MARKET and AdSource
		// "doubleclick" becomes DOUBLECLICK.
		YinzNodeHandler.updateNode(NodeFactory.nodeFromString(
				"<YinzNode InVenue=\"true\" VenueStatus=\"O\" MarketMode=\"I\" AdSource=\"doubleclick\"/>"), listener);
		assertTrue(BaseConfig.inVenue());
		assertEquals(Arrays.asList("venue OUT_OF_VENUE", "market IN_MARKET", "ads DOUBLECLICK"), told);

		told.clear();
		// With no attributes, inVenue is false, venue and market read UNKNOWN, and setAdSource is
		// not called.
		YinzNodeHandler.updateNode(NodeFactory.nodeFromString("<YinzNode/>"), listener);
		assertFalse(BaseConfig.inVenue());
		assertEquals(Arrays.asList("venue UNKNOWN", "market UNKNOWN"), told);
	}
}
