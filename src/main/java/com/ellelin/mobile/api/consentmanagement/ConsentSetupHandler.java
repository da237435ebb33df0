package com.ellelin.mobile.api.consentmanagement;

/**
 * Answer of setup and of resetConsentState.
 */
public interface ConsentSetupHandler {

    void onSuccess(boolean shouldCollectConsent, boolean consentRequiredAtLocation, String appliedSettingId);

    void onFailure(ConsentError error, String message);
}
