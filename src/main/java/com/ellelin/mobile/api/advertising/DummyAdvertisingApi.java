/*
 * Supplies AdvertisingApi with a protocol that does no real work: the setters, validationHelper
 * and the ad revenue listener methods discard their input, while the init, IDFA, tracking, video,
 * playable and offer methods call their listener back at once, on the caller's thread and before
 * returning, with a fixed outcome. Nothing is stored, so each call behaves the same regardless of
 * earlier calls or their order.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

/**
 * DummyAdvertisingApi provides empty implementation of {@link AdvertisingProtocol}.
 */
public final class DummyAdvertisingApi extends AdvertisingApi {
    public DummyAdvertisingApi() {
        // The protocol keeps no state, so giving each instance its own copy shares nothing between
        // them.
        super(new DummyAdvertisingProtocol());
    }

    private static final class DummyAdvertisingProtocol implements AdvertisingProtocol {
        @Override
        public void setSegment(String segment) {
            /* Ignore */
        }

        @Override
        public void setGdprConsent(boolean consentType) {
            /* Ignore */
        }

        @Override
        public void setCcpaCompliance(boolean ccpaCompliantType) {
            /* Ignore */
        }

        @Override
        public void setFANAdvertiserTrackingEnabled(boolean isAdvertiserTrackingEnabled) {
            /* Ignore */
        }

        @Override
        public void initAdQuality(AdvertisingConfig config, AdQualityListener listener) {
            // Reports success without reading config; a null listener throws NullPointerException
            // here, unlike the ignored setters.
            listener.onInitSuccess();
        }

        @Override
        public void validationHelper() {
            /* Ignore */
        }

        @Override
        public void initAdvertising(final AdvertisingConfig config, InitializationListener listener) {
            listener.onInitialized();
        }

        @Override
        public void requestIdfa(AdSettingsListener listener) {
            // Answers with null rather than an identifier, so listeners of this method must accept
            // a null value.
            listener.onIdfaReceived(null);
        }

        @Override
        public void requestLimitAdTracking(AdSettingsListener listener) {
            // Likewise delivers null instead of a tracking state.
            listener.onAdTrackingReceived(null);
        }

        @Override
        public void addAdRevenueListener(AdRevenueListener listener) {
            /* Ignore */
        }

        @Override
        public void removeAdRevenueListener(AdRevenueListener listener) {
            /* Ignore */
        }

        @Override
        public void playInterstitialVideoAd(VideoListener listener) {
            // Reports the video as finished immediately, tagged INTERSTITIAL; onVideoAborted and
            // onVideoError are never reached.
            listener.onVideoFinished(AdvertisingTypes.INTERSTITIAL);
        }

        @Override
        public void playRewardedVideoAd(VideoListener listener) {
            // Same as above but tagged REWARD, so callers see a completed rewarded video.
            listener.onVideoFinished(AdvertisingTypes.REWARD);
        }

        @Override
        public void startPlayable(String placement, PlayableListener listener) {
            // Every playable is won with null data; onLose and onError are never called.
            listener.onWin(null);
        }

        @Override
        public boolean isInterstitialOffersAvailable() {
            // Kept false to agree with askForInterstitialOffer, which reports no offers.
            return false;
        }

        @Override
        public void askForInterstitialOffer(OfferListener offerListener) {
            offerListener.onOffersNotAvailable(AdvertisingTypes.INTERSTITIAL);
        }

        @Override
        public boolean isRewardedOffersAvailable() {
            // Kept false to agree with askForRewardedOffer, which reports no offers.
            return false;
        }

        @Override
        public void askForRewardedOffer(OfferListener offerListener) {
            offerListener.onOffersNotAvailable(AdvertisingTypes.REWARD);
        }
    }
}
