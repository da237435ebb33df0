/*
 * Callbacks for the result of a video ad and for whether an offer can be shown. The end-of-video
 * callbacks carry the source as a string, the offer callbacks carry the adapter itself, and
 * onVideoStarted carries only the ad type.
 */
package com.ellelin.mobile.api.advertising;

public interface AdListener {

    void onVideoStarted(AdvertisingTypes type);
    void onVideoFinished(String source, AdvertisingTypes type);
    void onVideoAborted(String source, AdvertisingTypes type);
    void onVideoError(String source, AdvertisingTypes type);

    void onOfferAvailable(AdAdapter source, AdvertisingTypes type);
    void onOfferUnavailable(AdAdapter source, AdvertisingTypes type);
    void onOfferError(AdAdapter source, AdvertisingTypes type);

    /**
     * No-op base class, so an implementer overrides only the callbacks it needs; Advertising's
     * playback wrappers extend it and override just the start and end events.
     */
    class Default implements AdListener {

        @Override
        public void onVideoStarted(AdvertisingTypes type) {
            /*do nothing*/
        }

        @Override
        public void onVideoFinished(String source, AdvertisingTypes type) {
            /*do nothing*/
        }

        @Override
        public void onVideoAborted(String source, AdvertisingTypes type) {
            /*do nothing*/
        }

        @Override
        public void onVideoError(String source, AdvertisingTypes type) {
            /*do nothing*/
        }

        @Override
        public void onOfferAvailable(AdAdapter source, AdvertisingTypes type) {
            /*do nothing*/
        }

        @Override
        public void onOfferUnavailable(AdAdapter source, AdvertisingTypes type) {
            /*do nothing*/
        }

        @Override
        public void onOfferError(AdAdapter source, AdvertisingTypes type) {
            /*do nothing*/
        }
    }
}
