/*
 * Stand-in for the Usercentrics consent SDK's Additional Consent Mode data (see
 * Usercentrics.java).
 */
package com.usercentrics.sdk;

import java.util.List;

public class AdditionalConsentModeData {
    private final List<AdTechProvider> adTechProviders;

    AdditionalConsentModeData(List<AdTechProvider> adTechProviders) {
        this.adTechProviders = adTechProviders;
    }

    public List<AdTechProvider> getAdTechProviders() {
        return adTechProviders;
    }
}
