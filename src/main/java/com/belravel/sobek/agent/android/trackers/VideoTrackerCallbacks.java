package com.belravel.sobek.agent.android.trackers;

import android.media.MediaPlayer;

/**
 * Returned by {@link VideoTracker#startTracking}; the player's listeners hand their events
 * to it, and each event is posted as a log entry.
 */
public interface VideoTrackerCallbacks {

    public void onPrepared(MediaPlayer mp);

    public void onError(int what, int extra);

    public void onCompletion();

}
