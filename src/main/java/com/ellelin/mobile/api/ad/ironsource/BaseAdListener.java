/*
 * Holds the pending offer and video listeners for the interstitial and rewarded adapters, plus the
 * RenderingThreadRunner that receives the subclasses' notification loops.
 */
package com.ellelin.mobile.api.ad.ironsource;

import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.HashSet;
import java.util.Set;

class BaseAdListener {

    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
    /**
     * HashSet keeps one entry per equal listener, so adding the same listener twice still means
     * one notification.
     */
    protected final Set<OfferListener> askOffersSet = new HashSet<>();
    protected final Set<VideoListener> showVideoSet = new HashSet<>();

    void addOfferListener(OfferListener offerListener) {
        this.askOffersSet.add(offerListener);
    }

    void addVideoListener(VideoListener videoListener) {
        this.showVideoSet.add(videoListener);
    }

    protected final void runOnRenderingThread(Runnable runnable) {
        this.renderingThreadRunner.run(runnable);
    }
}
