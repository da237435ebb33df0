/*
 * Turns IronSource rewarded-video callbacks into notifications for the game's VideoListener and
 * OfferListener objects. During a show, the open callback clears a completion flag and the reward
 * callback sets it. On close, each waiting video listener hears finished or aborted, depending on
 * the flag. Load callbacks tell the waiting offer listeners whether an offer is ready, unavailable
 * or failed. Each dispatch runs through runOnRenderingThread and then clears the inherited set it
 * drained, so a listener hears at most one outcome per registration.
 */
package com.ellelin.mobile.api.ad.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

final class ManualRewardedAdListener extends BaseAdListener implements RewardedVideoManualListener {

    /**
     * Marked volatile so that the value written by the reward callback is visible when the closing
     * runnable reads it on the rendering thread.
     */
    private volatile boolean isRewardedVideoCompleted = false;

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        //do nothing
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Reset on every open, so a reward from an earlier show cannot make this show count as
        // finished.
        isRewardedVideoCompleted = false;
    }

    @Override
    public void onRewardedVideoAdStarted() {
        //do nothing
    }

    @Override
    public void onRewardedVideoAdEnded() {
        //do nothing
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // Only this callback marks the show as earned; if the ad closes without it, listeners get
        // onVideoAborted.
        isRewardedVideoCompleted = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (VideoListener listener : showVideoSet) {
                    // The flag is read when the runnable runs, not when the close callback fires.
                    if (isRewardedVideoCompleted) {
                        listener.onVideoFinished(AdvertisingTypes.REWARD);
                    } else {
                        listener.onVideoAborted(AdvertisingTypes.REWARD);
                    }
                }
                // Cleared after notifying, so a later show does not reach these listeners unless
                // they register again.
                showVideoSet.clear();
            }
        });
    }

    @Override
    public void onRewardedVideoAdShowFailed(final IronSourceError error) {
        IronSourceSdk.LOG.debug("onRewardedVideoAdShowFailed: " + error.toString());
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (VideoListener listener : showVideoSet) {
                    // A failed show always counts as an error, whatever the completion flag says.
                    listener.onVideoError(AdvertisingTypes.REWARD);
                }
                showVideoSet.clear();
            }
        });
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        //do nothing
    }

    @Override
    public void onRewardedVideoAdReady() {
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (OfferListener listener : askOffersSet) {
                    listener.onOffersAvailable(AdvertisingTypes.REWARD);
                }
                // Cleared once every waiting offer listener has been told the ad is ready, so each
                // request is answered a single time.
                askOffersSet.clear();
            }
        });
    }

    @Override
    public void onRewardedVideoAdLoadFailed(final IronSourceError ironSourceError) {
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (OfferListener listener : askOffersSet) {
                    // error code 509 is reported as "no offers available", any other as an error
                    if (ironSourceError.getErrorCode() == 509) {
                        listener.onOffersNotAvailable(AdvertisingTypes.REWARD);
                    } else {
                        listener.onOffersError(AdvertisingTypes.REWARD);
                    }
                }
                // Cleared on both branches, so a failed load also ends every pending offer
                // request.
                askOffersSet.clear();
            }
        });
    }
}
