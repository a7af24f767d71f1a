package com.belravel.sobek.agent.android;

import android.content.Context;

import com.belravel.sobek.data.xjc.LogEntry;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Handed by the agent to its trackers: where they post their log entries and the agent's
 * single-threaded scheduler, on which they sample and post.
 */
public interface SobekAgentTrackerCallbacks {

    public Context getApplicationContext();

    /**
     * Queues the entry for the next report. Call it on the scheduler's thread.
     */
    public void postLogEntry(LogEntry entry);

    public ScheduledExecutorService getScheduler();

}
