/*
 * Holds the advertising settings that are handed to the implementation for SDK and ad-quality
 * init. They are set either through setters or through the nested Builder, whose constructor takes
 * the app ID. appId, userId and segment map null to an empty string, placement names are stored as
 * passed, and every flag defaults to false.
 */
package com.ellelin.mobile.api.advertising;

public class AdvertisingConfig {
    /**
     * With empty-string defaults, a value that was never set reads as "" rather than null.
     */
    private String appId = "";
    private String userId = "";
    private String segment = "";
    private String rewardedPlacementName = "";
    private String interstitialPlacementName = "";

    private boolean adAutoRequesting = false;
    private boolean logging = false;
    private boolean childDirected = false;

    public boolean getAdAutoRequesting() {
        return adAutoRequesting;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * getChildDirected and isChildDirected return the same field.
     */
    public boolean getChildDirected() {
        return childDirected;
    }

    public String getInterstitialPlacementName() {
        return interstitialPlacementName;
    }

    public boolean getLogging() {
        return logging;
    }

    public String getRewardedPlacementName() {
        return rewardedPlacementName;
    }

    public String getSegment() {
        return segment;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public void setAdAutoRequesting(boolean adAutoRequesting) {
        this.adAutoRequesting = adAutoRequesting;
    }

    public void setAppId(String appId) {
        // Null becomes "", which keeps getAppId non-null.
        this.appId = appId == null ? "" : appId;
    }

    public void setChildDirected(boolean childDirected) {
        this.childDirected = childDirected;
    }

    public void setInterstitialPlacementName(String interstitialPlacementName) {
        // Unlike appId, userId and segment, a null argument is stored as is here and in
        // setRewardedPlacementName.
        this.interstitialPlacementName = interstitialPlacementName;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public void setRewardedPlacementName(String rewardedPlacementName) {
        this.rewardedPlacementName = rewardedPlacementName;
    }

    public void setSegment(String segment) {
        this.segment = segment == null ? "" : segment;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /**
     * Fluent builder in which each setter delegates to the matching AdvertisingConfig setter, so
     * the same null handling applies.
     */
    public static class Builder {
        private AdvertisingConfig newAdvertisingConfig;

        /**
         * appId can be set only here, because the Builder has no separate appId setter.
         */
        public Builder(String appId) {
            newAdvertisingConfig = new AdvertisingConfig();
            newAdvertisingConfig.setAppId(appId);
        }

        /**
         * Returns the instance being built, not a copy, so Builder calls made after build still
         * change the returned config.
         */
        public AdvertisingConfig build() {
            return newAdvertisingConfig;
        }

        public AdvertisingConfig.Builder setAdAutoRequesting(boolean adAutoRequesting) {
            newAdvertisingConfig.setAdAutoRequesting(adAutoRequesting);
            return this;
        }

        public AdvertisingConfig.Builder setChildDirected(boolean childDirected) {
            newAdvertisingConfig.setChildDirected(childDirected);
            return this;
        }

        public AdvertisingConfig.Builder setInterstitialPlacementName(String interstitialPlacementName) {
            newAdvertisingConfig.setInterstitialPlacementName(interstitialPlacementName);
            return this;
        }

        public AdvertisingConfig.Builder setLogging(boolean logging) {
            newAdvertisingConfig.setLogging(logging);
            return this;
        }

        public AdvertisingConfig.Builder setRewardedPlacementName(String rewardedPlacementName) {
            newAdvertisingConfig.setRewardedPlacementName(rewardedPlacementName);
            return this;
        }

        public AdvertisingConfig.Builder setSegment(String segment) {
            newAdvertisingConfig.setSegment(segment);
            return this;
        }

        public AdvertisingConfig.Builder setUserId(String userId) {
            newAdvertisingConfig.setUserId(userId);
            return this;
        }
    }
}
