package com.ellelin.mobile.api.advertising.settings;

/**
 * Receives the advertising id and the limit-ad-tracking setting of the device.
 */
public interface AdSettingsListener {

    /**
     * idfa is null when the id could not be read.
     */
    void onIdfaReceived(String idfa);

    /**
     * limitAdTracking is null when the setting could not be read.
     */
    void onAdTrackingReceived(Boolean limitAdTracking);
}
