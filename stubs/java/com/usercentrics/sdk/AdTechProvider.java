/*
 * Stand-in for the Usercentrics consent SDK's ad technology provider (Google's Additional Consent
 * Mode) (see Usercentrics.java).
 */
package com.usercentrics.sdk;

public class AdTechProvider {
    private final int id;
    private final boolean consent;

    AdTechProvider(int id, boolean consent) {
        this.id = id;
        this.consent = consent;
    }

    public boolean getConsent() {
        return consent;
    }
}
