package com.belravel.sobek.agent.android;

/**
 * Base of the {@link SobekAgent} implementations: holds the application's callbacks.
 */
public abstract class AbstractSobekAgent implements SobekAgent {

    protected final SobekAgentUserCallbacks cbs;

    protected AbstractSobekAgent(SobekAgentUserCallbacks cbs) {
        this.cbs = cbs;
    }

}
