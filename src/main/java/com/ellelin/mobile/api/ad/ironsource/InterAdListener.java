/*
 * Bridges ironSource interstitial callbacks to offer and video listeners. Load results (ready or
 * failed) answer every pending OfferListener in askOffersSet. Show results (closed or show failed)
 * answer every pending VideoListener in showVideoSet. Each handler passes its loop to
 * runOnRenderingThread and clears the set afterwards, so a listener is answered once per
 * registration.
 */
package com.ellelin.mobile.api.ad.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

final class InterAdListener extends BaseAdListener implements InterstitialListener {

    @Override
    public void onInterstitialAdClosed() {
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (VideoListener listener : showVideoSet) {
                    // Every close counts as finished; unlike the rewarded path, there is no
                    // aborted case here.
                    listener.onVideoFinished(AdvertisingTypes.INTERSTITIAL);
                }
                showVideoSet.clear();
            }
        });
    }

    /**
     * The error is neither logged nor passed on; listeners only learn that no offer is available.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (OfferListener listener : askOffersSet) {
                    listener.onOffersNotAvailable(AdvertisingTypes.INTERSTITIAL);
                }
                askOffersSet.clear();
            }
        });
    }

    @Override
    public void onInterstitialAdReady() {
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (OfferListener listener : askOffersSet) {
                    listener.onOffersAvailable(AdvertisingTypes.INTERSTITIAL);
                }
                askOffersSet.clear();
            }
        });
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        IronSourceSdk.LOG.debug("onInterstitialAdShowFailed: " + error.toString());
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (VideoListener listener : showVideoSet) {
                    listener.onVideoError(AdvertisingTypes.INTERSTITIAL);
                }
                showVideoSet.clear();
            }
        });
    }

    /**
     * Clicks, opens and show success are ignored; only a close or a show failure settles video
     * listeners.
     */
    @Override
    public void onInterstitialAdClicked() {
    }

    @Override
    public void onInterstitialAdOpened() {
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
    }
}
