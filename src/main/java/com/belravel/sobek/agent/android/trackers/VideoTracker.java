/*
 * Records one video's playback for the Sobek agent. startTracking stops any earlier sampling,
 * starts a SamplingTask on the agent's scheduler that reads the VideoView's position, duration,
 * buffer and playing state every interval, and returns PlayerCallbacks bound to the same URL for
 * the player's prepared, error and completion events. Both paths go through post, which stamps a
 * LogEntry with the "video" section, an event group and tags, then hands it to the scheduler.
 * samplingTask is the only mutable state, and it is changed only under the instance lock.
 */
package com.belravel.sobek.agent.android.trackers;

import android.media.MediaPlayer;
import android.util.Log;
import android.widget.VideoView;

import com.belravel.sobek.agent.android.ScheduledTask;
import com.belravel.sobek.agent.android.SobekAgentTrackerCallbacks;
import com.belravel.sobek.agent.android.SobekTags;
import com.belravel.sobek.data.xjc.LogEntry;

import java.util.concurrent.TimeUnit;

/**
 * Tracks one video at a time: samples the {@link VideoView} at a fixed interval on the
 * agent's scheduler and posts the samples and the player's events as log entries.
 */
public final class VideoTracker {

    private static final String LOG_TAG = VideoTracker.class.getSimpleName();

    /**
     * Every entry from this tracker shares this section; the group ("sample", "prepared", "error",
     * "completion") tells the events apart.
     */
    private static final String SECTION = "video";

    private final SobekAgentTrackerCallbacks cbs;

    /**
     * Null when no video is tracked.
     */
    private SamplingTask samplingTask;

    public VideoTracker(SobekAgentTrackerCallbacks cbs) {
        this.cbs = cbs;
    }

    /**
     * Starts sampling the view, replacing any video tracked before.
     * @return The callbacks for the player's events.
     */
    public synchronized VideoTrackerCallbacks startTracking(VideoView view, String url, long interval, TimeUnit unit) {
        // Keeps at most one SamplingTask per tracker; callbacks returned earlier still post under
        // their own URL, since PlayerCallbacks does not check samplingTask.
        stopTracking();
        samplingTask = new SamplingTask(view, url);
        samplingTask.start(interval, unit);
        return new PlayerCallbacks(url);
    }

    /**
     * Stops sampling. A sample already running finishes.
     */
    public synchronized void stopTracking() {
        if (samplingTask != null) {
            samplingTask.stop();
            // Cleared so a repeated stop, or a stop with nothing tracked, does nothing.
            samplingTask = null;
        }
    }

    /**
     * Builds an entry now and posts it on the scheduler's thread, where the agent's queue is used.
     */
    private void post(String group, SobekTags tags) {
        final LogEntry entry = new LogEntry();
        entry.setSection(SECTION);
        entry.setGroup(group);
        // Stamped when the event happens, not when the scheduler gets to it.
        entry.setTimestamp(System.currentTimeMillis());
        tags.fillTags(entry.getTag());
        // postLogEntry must run on the scheduler's thread, while post may be called from the
        // player's or UI thread.
        cbs.getScheduler().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    cbs.postLogEntry(entry);
                } catch (Exception e) {
                    // The entry is dropped and only logged.
                    Log.e(LOG_TAG, "could not post log entry", e);
                }
            }
        });
    }

    private class SamplingTask extends ScheduledTask {

        private final VideoView view;
        private final String url;

        public SamplingTask(VideoView view, String url) {
            // Shares the agent's scheduler, so samples and queued posts run on one thread in
            // order.
            super(cbs.getScheduler());
            this.view = view;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // Each sample carries the URL, so samples from successive videos can be told
                // apart.
                post("sample", SobekTags.newBuilder()
                        .addTag("video url", url)
                        .addTag("video position", view.getCurrentPosition())
                        .addTag("video duration", view.getDuration())
                        .addTag("video buffer percentage", view.getBufferPercentage())
                        .addTag("video playing", view.isPlaying())
                        .build());
            } catch (Exception e) {
                // last chance exception, so that later samples still run
                Log.e(LOG_TAG, "last-chance exception in SamplingTask run", e);
            }
        }

    }

    private class PlayerCallbacks implements VideoTrackerCallbacks {

        private final String url;

        public PlayerCallbacks(String url) {
            this.url = url;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            post("prepared", SobekTags.newBuilder()
                    .addTag("video url", url)
                    .addTag("video duration", mp.getDuration())
                    .addTag("video width", mp.getVideoWidth())
                    .addTag("video height", mp.getVideoHeight())
                    .build());
        }

        @Override
        public void onError(int what, int extra) {
            post("error", SobekTags.newBuilder()
                    .addTag("video url", url)
                    .addTag("error what", what)
                    .addTag("error extra", extra)
                    .build());
        }

        @Override
        public void onCompletion() {
            post("completion", SobekTags.newBuilder()
                    .addTag("video url", url)
                    .build());
        }

    }

}
