/*
 * Stand-in for the Usercentrics consent SDK's TCF vendor (see Usercentrics.java).
 */
package com.usercentrics.sdk.services.tcf.interfaces;

public class TCFVendor {
    private final int id;
    private final Boolean consent;

    public TCFVendor(int id, Boolean consent) {
        this.id = id;
        this.consent = consent;
    }

    /**
     * Null while the user has made no decision on this vendor.
     */
    public Boolean getConsent() {
        return consent;
    }
}
