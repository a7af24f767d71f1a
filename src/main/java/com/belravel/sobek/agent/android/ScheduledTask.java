package com.belravel.sobek.agent.android;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Executes a subtask at fixed intervals using a Java {@link ScheduledExecutorService}.
 */
public abstract class ScheduledTask implements Runnable {
    
    /**
     * Make sure to use a single-threaded executor.
     */
    private final ScheduledExecutorService scheduler;
    
    /**
     * Null whenever the task is stopped; isStarted relies on this.
     */
    private ScheduledFuture<?> future;
    
    public ScheduledTask(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        this.future = null;
    }
    
    /**
     * Starts the task, with the given delay between runs.
     */
    public synchronized void start(long delay, TimeUnit unit) {
        // start scheduled task, if necessary
        if (!isStarted()) {
            // First run is immediate. Each later run starts a fixed delay after the previous one
            // ends, so runs never overlap.
            future = scheduler.scheduleWithFixedDelay(this, 0, delay, unit);
        }
    }
    
    public synchronized boolean isStarted() {
        return future != null;
    }
    
    /**
     * Stops the task.
     */
    public synchronized void stop() {
        // stop scheduled task, if necessary
        if (isStarted()) {
            // A run already in progress finishes. Clearing the future lets a later start
            // reschedule.
            future.cancel(false);   // don't interrupt current task
            future = null;
        }
    }
    
}
