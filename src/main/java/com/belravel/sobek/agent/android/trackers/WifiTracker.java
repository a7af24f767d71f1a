package com.belravel.sobek.agent.android.trackers;

import com.belravel.sobek.agent.android.SobekAgentTrackerCallbacks;

/**
 * Tracks the device's WiFi state for a Sobek agent. The agent builds it; nothing starts it yet.
 */
public final class WifiTracker {

    private final SobekAgentTrackerCallbacks cbs;

    public WifiTracker(SobekAgentTrackerCallbacks cbs) {
        this.cbs = cbs;
    }

}
