/*
 * Stand-in for the Usercentrics consent SDK's ready status (see Usercentrics.java).
 */
package com.usercentrics.sdk;

import java.util.List;

public class UsercentricsReadyStatus {
    private final boolean shouldCollectConsent;
    private final List<UsercentricsServiceConsent> consents;
    private final GeolocationRuleset geolocationRuleset;

    UsercentricsReadyStatus(boolean shouldCollectConsent, List<UsercentricsServiceConsent> consents, GeolocationRuleset geolocationRuleset) {
        this.shouldCollectConsent = shouldCollectConsent;
        this.consents = consents;
        this.geolocationRuleset = geolocationRuleset;
    }

    public boolean getShouldCollectConsent() {
        return shouldCollectConsent;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }

    /**
     * Null unless the SDK was set up with a ruleset id.
     */
    public GeolocationRuleset getGeolocationRuleset() {
        return geolocationRuleset;
    }
}
