package com.ellelin.mobile.api.advertising;

/**
 * The kind of ad an offer or a video result is about. The ordinal goes to native code, so the
 * order of the constants is part of the bridge format.
 */
public enum AdvertisingTypes {
    INTERSTITIAL,
    REWARD
}
