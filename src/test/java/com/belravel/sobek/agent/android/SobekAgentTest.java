package com.belravel.sobek.agent.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.VideoView;

import com.belravel.gameday.live.FencedCameraSelectionActivity;
import com.belravel.gameday.main.AppStart;
import com.belravel.gameday.util.config.Config;
import com.belravel.sobek.data.xjc.LogEntry;
import com.belravel.sobek.data.xjc.LogSegment;
import com.belravel.sobek.data.xjc.Tag;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.SerializedConverter;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SobekAgentTest {
	@BeforeClass
	public static void server() throws Exception {
		AppStart.startServer();
	}

	/** The entries in the queue file, or 0 while it can't be read. */
	private static int queued(File file) {
		try {
			FileObjectQueue<Serializable> queue = new FileObjectQueue<Serializable>(file, new SerializedConverter<Serializable>());
			int size = queue.size();
			queue.close();
			return size;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The config turns the agent on at the start; what it tracks of a video is queued on disk and
	 * reported on its schedule. A report that fails (the collector's https address can't be reached
	 * from here) keeps its segment on disk in the retry queue.
	 */
	@Test
	public void trackedVideoOutlastsAFailedReport() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The agent is static: one made for an earlier test's application is replaced as a new start would.
		FencedCameraSelectionActivity.sobekAgent.stopReporting();
		FencedCameraSelectionActivity.sobekAgent = null;
		Config.initSobekTracking(app);

		SobekAgent agent = FencedCameraSelectionActivity.sobekAgent;
		String url = "http://video.example/live/baseline.m3u8";
		agent.getVideoTracker().startTracking(new VideoView(app), url, 5, TimeUnit.SECONDS).onCompletion();
		final File retries = new File(app.getDir("Sobek", Context.MODE_PRIVATE), "retries");
		AppStart.idleUntil(() -> queued(retries) == 1, 30000);
		agent.getVideoTracker().stopTracking();
		agent.stopReporting();

		LogSegment segment = (LogSegment) new FileObjectQueue<Serializable>(retries, new SerializedConverter<Serializable>()).peek();
		assertEquals(Config.APP_ID, segment.getMeta().getAppId());
		LogEntry entry = segment.getEntry().get(0);
		assertEquals("video", entry.getSection());
		String tracked = null;
		for (Tag tag : entry.getTag())
			if (tag.getKey().equals("video url")) tracked = tag.getValue();
		assertEquals(url, tracked);
	}
}
