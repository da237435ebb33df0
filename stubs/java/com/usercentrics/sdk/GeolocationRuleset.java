/*
 * Stand-in for the Usercentrics consent SDK's geolocation ruleset: the settings chosen for the
 * user's location (see Usercentrics.java).
 */
package com.usercentrics.sdk;

public class GeolocationRuleset {
    private final String activeSettingsId;
    private final boolean bannerRequiredAtLocation;

    GeolocationRuleset(String activeSettingsId, boolean bannerRequiredAtLocation) {
        this.activeSettingsId = activeSettingsId;
        this.bannerRequiredAtLocation = bannerRequiredAtLocation;
    }

    public String getActiveSettingsId() {
        return activeSettingsId;
    }

    public boolean getBannerRequiredAtLocation() {
        return bannerRequiredAtLocation;
    }
}
