package com.belravel.sobek.agent.android.trackers;

import com.belravel.sobek.agent.android.SobekAgentTrackerCallbacks;

/**
 * Tracks the device's power state for a Sobek agent. The agent builds it; nothing starts it yet.
 */
public final class PowerTracker {

    private final SobekAgentTrackerCallbacks cbs;

    public PowerTracker(SobekAgentTrackerCallbacks cbs) {
        this.cbs = cbs;
    }

}
