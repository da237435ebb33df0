/*
 * Receives the success or failure result of the ad quality initialization started through
 * Advertising.initAdQuality.
 */
package com.ellelin.mobile.api.advertising;

public interface AdQualityListener {

    void onInitSuccess();

    void onInitFailed(AdQualityErrorTypes type, String description);
}
