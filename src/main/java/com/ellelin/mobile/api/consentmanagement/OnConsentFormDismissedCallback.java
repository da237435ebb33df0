package com.ellelin.mobile.api.consentmanagement;

/**
 * Told when the user has closed a consent or settings form, with what they chose.
 */
public interface OnConsentFormDismissedCallback {

    void onConsentFormDismissed(boolean shouldCollectConsent, String appliedSettingId, UserInteraction userInteraction);
}
