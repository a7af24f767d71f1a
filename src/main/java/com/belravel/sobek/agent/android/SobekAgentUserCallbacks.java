package com.belravel.sobek.agent.android;

import android.content.Context;

/**
 * Supplied by the application to a {@link SobekAgent}: its context, a small persistent
 * key/value store, its identity and the directory where the agent keeps its queues.
 */
public interface SobekAgentUserCallbacks {

    public Context getApplicationContext();

    /**
     * Returns the value stored under the key, or null if none was stored.
     */
    public String loadPersistentData(String key);

    public void storePersistentData(String key, String value);

    public String getApplicationIdentifier();

    public String getApplicationVersion();

    public String getStorageDirectoryPath();

}
