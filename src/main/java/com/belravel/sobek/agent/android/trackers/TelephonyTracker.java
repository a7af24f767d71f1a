package com.belravel.sobek.agent.android.trackers;

import com.belravel.sobek.agent.android.SobekAgentTrackerCallbacks;

/**
 * Tracks the device's telephony state for a Sobek agent. The agent builds it; nothing starts it yet.
 */
public final class TelephonyTracker {

    private final SobekAgentTrackerCallbacks cbs;

    public TelephonyTracker(SobekAgentTrackerCallbacks cbs) {
        this.cbs = cbs;
    }

}
