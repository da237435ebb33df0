package com.ellelin.mobile.api.advertising;

/**
 * Receives the revenue of each shown ad impression.
 * Used in {@link AdvertisingProtocol#addAdRevenueListener(AdRevenueListener)}.
 */
public interface AdRevenueListener {

    void onAdRevenueReceived(ImpressionLevelData data);

    /**
     * An impression arrived without any data.
     */
    void onAdRevenueEmpty();
}
