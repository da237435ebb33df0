/*
 * Stand-in for the Usercentrics consent SDK's TCF data (see Usercentrics.java).
 */
package com.usercentrics.sdk.services.tcf.interfaces;

import java.util.List;

public class TCFData {
    private final String tcString;
    private final List<TCFVendor> vendors;

    public TCFData(String tcString, List<TCFVendor> vendors) {
        this.tcString = tcString;
        this.vendors = vendors;
    }

    public String getTcString() {
        return tcString;
    }

    public List<TCFVendor> getVendors() {
        return vendors;
    }
}
