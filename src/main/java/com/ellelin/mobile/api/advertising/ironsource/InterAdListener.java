package com.ellelin.mobile.api.advertising.ironsource;

import androidx.annotation.NonNull;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

/**
 * Relays interstitial load and display events from LevelPlay to the offer and video listeners
 * queued in BaseAdListener. Load success or failure answers every pending offer request. Close or
 * display failure answers every pending show request. Each batch is handled on the rendering
 * thread and then cleared, so a queued listener is told once per event and must be queued again
 * for the next request.
 */
final class InterAdListener extends BaseAdListener implements LevelPlayInterstitialAdListener {

    @Override
    public void onAdClosed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        // Closing the ad counts as the video finishing, so waiting show listeners get
        // onVideoFinished with the interstitial type.
        runOnRenderingThread(() -> {
            for (VideoListener videoListener : showVideoSet) {
                videoListener.onVideoFinished(AdvertisingTypes.INTERSTITIAL);
            }
            // Clearing after notifying makes each show listener one-shot. A later close without a
            // new show request reaches no one.
            showVideoSet.clear();
        });
    }

    @Override
    public void onAdDisplayFailed(@NonNull LevelPlayAdError levelPlayAdError, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
        IronSourceSdk.LOG.debug("onInterstitialAdShowFailed: " + levelPlayAdError);
        // The error text is the LevelPlay error's toString, which also appears in the debug log
        // above.
        runOnRenderingThread(() -> {
            for (VideoListener videoListener : showVideoSet) {
                videoListener.onVideoError(AdvertisingError.NATIVE_INTERSTITIAL_FAILED_TO_SHOW, levelPlayAdError.toString(), AdvertisingTypes.INTERSTITIAL);
            }
            showVideoSet.clear();
        });
    }

    @Override
    public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError) {
        // A failed load answers all pending requests with no offers. There is no retry here, so a
        // caller has to request again.
        runOnRenderingThread(() -> {
            for (OfferListener offerListener : askOffersSet) {
                offerListener.onOffersNotAvailable(AdvertisingTypes.INTERSTITIAL);
            }
            askOffersSet.clear();
        });
    }

    @Override
    public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        // not needed
    }

    @Override
    public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
        // A successful load answers every request queued since the last load result, not just the
        // one that started it.
        runOnRenderingThread(() -> {
            for (OfferListener offerListener : askOffersSet) {
                offerListener.onOffersAvailable(AdvertisingTypes.INTERSTITIAL);
            }
            askOffersSet.clear();
        });
    }
}
