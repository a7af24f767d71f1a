package com.belravel.common.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belravel.gameday.main.AppStart;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportTest {
	private long start;

	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The session an earlier test left open ends, as when that app went to the background. */
	@Before
	public void newSession() {
		if (AnalyticsManager.hasCurrentSession())
			AnalyticsManager.endSession();
		start = System.currentTimeMillis() / 1000 * 1000;
	}

	/** The reports that arrived since the test began, waiting up to the time given for one more than the count. */
	private List<ContentServer.Request> reports(int count, long millis) throws Exception {
		AppStart.idleUntil(() -> AppStart.server.postsTo("/report").size() > count, millis);
		return AppStart.server.postsTo("/report");
	}

	/** True when the report holds the Start of a session begun since the test began. */
	private boolean startsThisSession(String report) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		Matcher m = Pattern.compile("<Start>.*?<DateTime>([^<]*)</DateTime>").matcher(report);
		while (m.find())
			if (m.group(1).compareTo(format.format(new Date(start))) >= 0) return true;
		return false;
	}

	/** The session's start and the page views of the screens shown go out as one report XML on the 30 s schedule. */
	@Test
	public void pageViewsAreBatchedAndPostedAsTheReport() throws Exception {
		int before = AppStart.server.postsTo("/report").size();
		AppStart.launch().getActionBar().setSelectedNavigationItem(2);
		ContentServer.Request report = reports(before, 40000).get(before);
		assertEquals("application/xml", report.headers.get("Content-Type").get(0));
		assertTrue(report.body.startsWith("<Report><ReportInfo>"));
		assertTrue(report.body.contains("<Version>6</Version>"));
		assertTrue(startsThisSession(report.body));
		assertTrue(report.body.contains("<Id>NBA_ALLSTAR</Id>"));
		assertTrue(report.body.matches("(?s).*<Action>.*<Major>V</Major>.*<Major>EVENTS</Major>.*</Action>.*"));
	}

	/** A report the server can't be reached for is kept, and goes out in full with the next. */
	@Test
	public void aReportThatFailsIsKeptForTheNext() throws Exception {
		int before = AppStart.server.postsTo("/report").size();
		AppStart.launch();
		assertEquals("the first report is still due", before, AppStart.server.postsTo("/report").size());
		AppStart.server.stop();
		try {
			Thread.sleep(Math.max(0, start + 33000 - System.currentTimeMillis()));
		} finally {
			AppStart.server = new ContentServer(new File("stubs/content"));
		}
		String report = reports(0, 35000).get(0).body;
		assertTrue(startsThisSession(report));
	}
}
