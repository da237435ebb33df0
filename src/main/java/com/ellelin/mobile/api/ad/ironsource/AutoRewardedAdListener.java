/*
 * Bridges rewarded-video callbacks in the SDK's automatic loading mode to offer and video
 * listeners. It caches the latest availability so that later offer requests can be answered at
 * once. Offer listeners wait in askOffersSet until the first availability report. A show runs as
 * opened, then optionally rewarded, then closed, and the close handler reads the reward flag set
 * in between to choose finished or aborted.
 */
package com.ellelin.mobile.api.ad.ironsource;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;

final class AutoRewardedAdListener extends BaseAdListener implements RewardedVideoListener {

    /**
     * Reset on open and set on reward, so on close it reflects only the current show.
     */
    private volatile boolean isRewardedVideoCompleted = false;
    /**
     * Null until the SDK first reports availability, and afterwards the last reported value.
     */
    private volatile Boolean isRewardedVideoAvailable = null;

    @Override
    void addOfferListener(OfferListener offerListener) {
        // Before any report the listener is parked; the next availability change answers it and
        // removes it.
        if (this.isRewardedVideoAvailable == null) {
            this.askOffersSet.add(offerListener);
        } else {
            if (this.isRewardedVideoAvailable) {
                offerListener.onOffersAvailable(AdvertisingTypes.REWARD);
            } else {
                offerListener.onOffersNotAvailable(AdvertisingTypes.REWARD);
            }
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (VideoListener listener : showVideoSet) {
                    // The flag is read when the queued runnable runs, not when the close callback
                    // arrived.
                    if (isRewardedVideoCompleted) {
                        listener.onVideoFinished(AdvertisingTypes.REWARD);
                    } else {
                        listener.onVideoAborted(AdvertisingTypes.REWARD);
                    }
                }
                showVideoSet.clear();
            }
        });
    }

    @Override
    public void onRewardedVideoAdOpened() {
        isRewardedVideoCompleted = false;
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        isRewardedVideoCompleted = true;
    }

    @Override
    public void onRewardedVideoAdShowFailed(final IronSourceError error) {
        IronSourceSdk.LOG.debug("onRewardedVideoAdShowFailed: " + error.toString());
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (VideoListener listener : showVideoSet) {
                    listener.onVideoError(AdvertisingTypes.REWARD);
                }
                showVideoSet.clear();
            }
        });
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(final boolean available) {
        IronSourceSdk.LOG.debug("onRewardedVideoAvailabilityChanged = " + available);
        // Stored before queuing, so the runnable and any later addOfferListener call see the same
        // value; each parked listener is answered once and the set is then cleared.
        isRewardedVideoAvailable = available;
        runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                for (OfferListener listener : askOffersSet) {
                    if (isRewardedVideoAvailable) {
                        listener.onOffersAvailable(AdvertisingTypes.REWARD);
                    } else {
                        listener.onOffersNotAvailable(AdvertisingTypes.REWARD);
                    }
                }
                askOffersSet.clear();
            }
        });
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
    }

    @Override
    public void onRewardedVideoAdEnded() {
    }

    @Override
    public void onRewardedVideoAdStarted() {
    }
}
