package com.belravel.sobek.agent.android;

/**
 * Creates instances of {@link SobekAgent}.
 * 
 */
public final class SobekAgentFactory {

    /**
     * Only static factory use; no instances.
     */
    private SobekAgentFactory() {
        // no-op
    }

    /**
     * SobekAgent1's constructor is package-private, so agents come from here.
     */
    public static SobekAgent newSobekAgent(SobekAgentUserCallbacks cbs) {
        return new SobekAgent1(cbs);
    }
}
