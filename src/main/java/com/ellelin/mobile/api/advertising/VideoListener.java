package com.ellelin.mobile.api.advertising;

/**
 * The interface responsible for receiving video playing result as well as errors occurred.
 * Used in {@link AdvertisingProtocol#playInterstitialVideoAd(VideoListener)} and
 * {@link AdvertisingProtocol#playRewardedVideoAd(VideoListener)}.
 *
 * @see AdvertisingProtocol
 */
public interface VideoListener {
    /**
     * type names the ad kind played. The dummy reports INTERSTITIAL or REWARD to match the play
     * call.
     */
    void onVideoFinished(final AdvertisingTypes type);

    void onVideoAborted(final AdvertisingTypes type);

    void onVideoError(final AdvertisingTypes type);

}
