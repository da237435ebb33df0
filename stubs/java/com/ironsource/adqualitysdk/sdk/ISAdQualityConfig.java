/*
 * Stand-in for ironSource's AdQuality SDK (see IronSourceAdQuality): init settings.
 */
package com.ironsource.adqualitysdk.sdk;

public class ISAdQualityConfig {
    final String userId;
    final ISAdQualityInitListener initListener;

    private ISAdQualityConfig(String userId, ISAdQualityInitListener initListener) {
        this.userId = userId;
        this.initListener = initListener;
    }

    /**
     * The real builder also takes settings such as test mode and log level.
     */
    public static class Builder {
        private String userId;
        private ISAdQualityInitListener initListener;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public ISAdQualityConfig build() {
            return new ISAdQualityConfig(userId, initListener);
        }
    }
}
