/*
 * Contract for one ad source. It covers initialization, availability checks and requests for
 * rewarded and interstitial ads, playback reporting to a result listener, and keeping lists of ad
 * and revenue listeners. Advertising stores one adapter in setAdapter, calls initialize right
 * away, and sends all of its ad calls to that adapter.
 */
package com.ellelin.mobile.api.advertising;

import java.util.List;

public interface AdAdapter {

    void initialize(final InitializationListener listener);

    String getAdSource();

    boolean isAdAvailable();

    boolean isInterstitialAdAvailable();

    void requestAd();

    void requestInterstitialAd();

    void playAd(AdListener listener);
    void playInterstitialAd(AdListener listener);

    void addAdListener(AdListener listener);
    void removeAdListener(AdListener listener);
    void addAdListeners(List<AdListener> listeners);
    void removeAllAdListeners();

    List<AdListener> getAdListeners();

    void addAdRevenueListener(AdRevenueListener listener);
    void removeAdRevenueListener(AdRevenueListener listener);
    void addAdRevenueListeners(List<AdRevenueListener> listeners);
    void removeAllAdRevenueListener();

    List<AdRevenueListener> getAdRevenueListeners();
}
