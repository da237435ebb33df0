package com.ellelin.mobile.api.facebook;

/**
 * What the Facebook implementation tells about itself.
 */
public class FacebookPluginInfo {
    private final String sdkVersion;

    public FacebookPluginInfo(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
