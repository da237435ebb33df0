/*
 * Stand-in for ironSource's AdQuality SDK (see IronSourceAdQuality): the outcome of init.
 */
package com.ironsource.adqualitysdk.sdk;

public interface ISAdQualityInitListener {
    void adQualitySdkInitSuccess();

    void adQualitySdkInitFailed(ISAdQualityInitError error, String message);
}
