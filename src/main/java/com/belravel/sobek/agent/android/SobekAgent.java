package com.belravel.sobek.agent.android;

import com.belravel.sobek.agent.android.trackers.PowerTracker;
import com.belravel.sobek.agent.android.trackers.SystemTracker;
import com.belravel.sobek.agent.android.trackers.TelephonyTracker;
import com.belravel.sobek.agent.android.trackers.VideoTracker;
import com.belravel.sobek.agent.android.trackers.WifiTracker;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A Sobek agent is responsible for reporting instrumentation data
 * for an instance of an application.
 * 
 * <p>
 * A Sobek agent reports data at a configurable but regular interval.
 * At each interval, the Sobek agent sends a report to the Sobek
 * collector in the form of a JSON object. Reports are sent over
 * HTTPS.
 * </p>
 * 
 */
public interface SobekAgent {
    
    /**
     * Returns the system tracker.
     * 
     * @return The system tracker.
     * @throws IllegalStateException if reporting is stopped.
     */
    public SystemTracker getSystemTracker();

    /**
     * Returns the power tracker.
     * 
     * @return The power tracker.
     * @throws IllegalStateException if reporting is stopped.
     */
    public PowerTracker getPowerTracker();

    /**
     * Returns the telephony tracker.
     * 
     * @return The telephony tracker.
     * @throws IllegalStateException if reporting is stopped.
     */
    public TelephonyTracker getTelephonyTracker();

    /**
     * Returns the WiFi tracker.
     * 
     * @return The WiFi tracker.
     * @throws IllegalStateException if reporting is stopped.
     */
    public WifiTracker getWifiTracker();

    /**
     * Returns the video tracker.
     * 
     * @return The video tracker.
     * @throws IllegalStateException if reporting is stopped.
     */
    public VideoTracker getVideoTracker();

    /**
     * Starts or resumes reporting at the specified interval.
     * @param interval The reporting interval.
     * @param unit The time units of the reporting interval.
     * @throws IOException if local storage could not be set up.
     */
    public void startReporting(long interval, TimeUnit unit) throws IOException;
    
    /**
     * Stops or pauses reporting.
     */
    public void stopReporting();
    
}
