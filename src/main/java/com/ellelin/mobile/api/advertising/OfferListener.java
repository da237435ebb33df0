package com.ellelin.mobile.api.advertising;

/**
 * This interface must be implemented and passed into the
 * {@link AdvertisingProtocol#askForInterstitialOffer(OfferListener)} and
 * {@link AdvertisingProtocol#askForRewardedOffer(OfferListener)}.
 * Used to notify about {@link OfferListener#onOffersAvailable(AdvertisingTypes)} or
 * if any offers are not available anymore.
 *
 * @see AdvertisingProtocol
 */
public interface OfferListener {
    /**
     * type names the offer kind, INTERSTITIAL or REWARD.
     */
    void onOffersAvailable(AdvertisingTypes type);

    void onOffersNotAvailable(AdvertisingTypes type);

    /**
     * The dummy protocol never calls this; it only reports offers as not available.
     */
    void onOffersError(AdvertisingTypes type);
}
