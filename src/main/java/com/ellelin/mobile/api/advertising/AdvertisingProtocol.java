/*
 * Defines the operations that AdvertisingApi forwards to a concrete ad backend; asynchronous
 * results come back through the listener passed to each call.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

public interface AdvertisingProtocol {

    void addAdRevenueListener(AdRevenueListener listener);

    void askForInterstitialOffer(OfferListener callback);

    void askForRewardedOffer(OfferListener callback);

    /**
     * AdvertisingApi treats an onInitFailed with ALREADY_INITIALIZED as success.
     */
    void initAdQuality(AdvertisingConfig advertisingConfig, AdQualityListener listener);

    /**
     * AdvertisingApi sets its initialized flag and releases queued callers only when this
     * listener's onInitialized fires.
     */
    void initAdvertising(AdvertisingConfig advertisingConfig, InitializationListener initializationListener);

    boolean isInterstitialOffersAvailable();

    boolean isRewardedOffersAvailable();

    void playInterstitialVideoAd(VideoListener callback);

    void playRewardedVideoAd(VideoListener callback);

    void removeAdRevenueListener(AdRevenueListener listener);

    void requestIdfa(AdSettingsListener listener);

    void requestLimitAdTracking(AdSettingsListener listener);

    void setCcpaCompliance(boolean hasConsent);

    void setFANAdvertiserTrackingEnabled(boolean advertiserTrackingEnabled);

    void setGdprConsent(boolean hasConsent);

    void setSegment(String segment);

    /**
     * The url already carries the mute, locale and userid query parameters added by
     * AdvertisingApi.
     */
    void startPlayable(String url, PlayableListener callback);

    void validationHelper();
}
