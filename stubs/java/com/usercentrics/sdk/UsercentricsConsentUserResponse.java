/*
 * Stand-in for the Usercentrics consent SDK's answer of a form (see Usercentrics.java).
 */
package com.usercentrics.sdk;

import java.util.List;

/**
 * Unlike the SDK's own response, this stub carries no controller id.
 */
public class UsercentricsConsentUserResponse {
    private final UsercentricsUserInteraction userInteraction;
    private final List<UsercentricsServiceConsent> consents;

    UsercentricsConsentUserResponse(UsercentricsUserInteraction userInteraction, List<UsercentricsServiceConsent> consents) {
        this.userInteraction = userInteraction;
        this.consents = consents;
    }

    public UsercentricsUserInteraction getUserInteraction() {
        return userInteraction;
    }

    public List<UsercentricsServiceConsent> getConsents() {
        return consents;
    }
}
