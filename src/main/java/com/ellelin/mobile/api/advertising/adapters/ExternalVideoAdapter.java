/*
 * Connects an advertising API to the adapter interface for both reward and interstitial ads. When
 * requesting, it passes itself as the offer listener, and the API's offer callbacks are then
 * relayed to every registered ad listener with this adapter as the source. Playback checks
 * availability, reports the start, and wraps the caller's listener in a VideoListener that tags
 * each outcome with this adapter's source. Revenue listeners are held both in the inherited list
 * and in the API, and the add, remove and clear overrides keep the two in step.
 */
package com.ellelin.mobile.api.advertising.adapters;

import com.ellelin.mobile.api.advertising.AdListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingApi;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class ExternalVideoAdapter extends AbstractVideoAdapter implements OfferListener {

    private final AdvertisingApi advertisingApi;
    private final AdvertisingConfig advertisingConfig;

    public ExternalVideoAdapter(AdvertisingApi advertisingApi, AdvertisingConfig advertisingConfig) {
        this.advertisingApi = advertisingApi;
        this.advertisingConfig = advertisingConfig;
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        // The local copy is what lets removeAllAdRevenueListener later find every listener to
        // deregister from the API.
        super.addAdRevenueListener(adRevenueListener);
        advertisingApi.addAdRevenueListener(adRevenueListener);
    }

    @Override
    public String getAdSource() {
        return "external";
    }

    @Override
    public void initialize(InitializationListener initializationListener) {
        // When the SDK is already up, the listener is told at once rather than initializing a
        // second time.
        if (advertisingApi.isSdkInitialized()) {
            initializationListener.onInitialized();
        } else {
            advertisingApi.initialize(advertisingConfig, initializationListener);
        }
    }

    @Override
    public boolean isAdAvailable() {
        return advertisingApi.isRewardedOffersAvailable();
    }

    @Override
    public boolean isInterstitialAdAvailable() {
        return advertisingApi.isInterstitialOffersAvailable();
    }

    @Override
    public void onOffersAvailable(AdvertisingTypes type) {
        // Iterates a copy so a listener may unregister inside its callback without a
        // ConcurrentModificationException; the same holds for the two methods below.
        List<AdListener> temp = new ArrayList<>(listeners);
        for (AdListener listener : temp) {
            listener.onOfferAvailable(this, type);
        }
    }

    @Override
    public void onOffersError(AdvertisingTypes type) {
        List<AdListener> temp = new ArrayList<>(listeners);
        for (AdListener listener : temp) {
            listener.onOfferError(this, type);
        }
    }

    @Override
    public void onOffersNotAvailable(AdvertisingTypes type) {
        List<AdListener> temp = new ArrayList<>(listeners);
        for (AdListener listener : temp) {
            listener.onOfferUnavailable(this, type);
        }
    }

    @Override
    public void playAd(final AdListener listener) {
        if (isAdAvailable()) {
            // The start is reported before playback is handed to the API. Only the caller's
            // listener hears the start and the outcome; registered listeners do not.
            listener.onVideoStarted(AdvertisingTypes.REWARD);
            advertisingApi.playAd(new VideoListener() {
                @Override
                public void onVideoAborted(AdvertisingTypes type) {
                    // getAdSource resolves to this adapter, so outcomes are tagged "external",
                    // while the type is passed through from the API.
                    listener.onVideoAborted(getAdSource(), type);
                }

                @Override
                public void onVideoError(AdvertisingTypes type) {
                    listener.onVideoError(getAdSource(), type);
                }

                @Override
                public void onVideoFinished(AdvertisingTypes type) {
                    listener.onVideoFinished(getAdSource(), type);
                }
            });
        } else {
            // An unavailable reward ad is reported only to the caller, and no new request is made
            // here.
            listener.onOfferUnavailable(this, AdvertisingTypes.REWARD);
        }
    }

    @Override
    public void playInterstitialAd(final AdListener listener) {
        if (isInterstitialAdAvailable()) {
            listener.onVideoStarted(AdvertisingTypes.INTERSTITIAL);
            advertisingApi.playInterstitialAd(new VideoListener() {
                @Override
                public void onVideoAborted(AdvertisingTypes type) {
                    listener.onVideoAborted(getAdSource(), type);
                }

                @Override
                public void onVideoError(AdvertisingTypes type) {
                    listener.onVideoError(getAdSource(), type);
                }

                @Override
                public void onVideoFinished(AdvertisingTypes type) {
                    listener.onVideoFinished(getAdSource(), type);
                }
            });
        } else {
            listener.onOfferUnavailable(this, AdvertisingTypes.INTERSTITIAL);
        }
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        super.removeAdRevenueListener(adRevenueListener);
        advertisingApi.removeAdRevenueListener(adRevenueListener);
    }

    @Override
    public void removeAllAdRevenueListener() {
        // Each tracked listener is deregistered from the API before the base class empties the
        // list. In the other order the loop would find nothing, and the API would keep listeners
        // this adapter no longer tracks.
        for (AdRevenueListener listener : adRevenueListeners) {
            advertisingApi.removeAdRevenueListener(listener);
        }

        super.removeAllAdRevenueListener();
    }

    @Override
    public void requestAd() {
        // A request is sent only when no rewarded offer is ready. If one is ready, nothing is sent
        // and no offer callback fires.
        if (!isAdAvailable()) {
            advertisingApi.requestAd(this);
        }
    }

    @Override
    public void requestInterstitialAd() {
        if (!isInterstitialAdAvailable()) {
            // As with rewards, an interstitial offer that is already ready suppresses the request
            // and its callbacks.
            advertisingApi.requestInterstitialAd(this);
        }
    }
}
