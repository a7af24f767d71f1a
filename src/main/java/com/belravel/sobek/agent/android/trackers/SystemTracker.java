package com.belravel.sobek.agent.android.trackers;

import com.belravel.sobek.agent.android.SobekAgentTrackerCallbacks;

/**
 * Tracks the device's system state for a Sobek agent. The agent builds it; nothing starts it yet.
 */
public final class SystemTracker {

    private final SobekAgentTrackerCallbacks cbs;

    public SystemTracker(SobekAgentTrackerCallbacks cbs) {
        this.cbs = cbs;
    }

}
