package com.ellelin.mobile.api.consentmanagement;

/**
 * Backend contract for consent management, one method per call of
 * AndroidConsentManagementProtocol. Setup, reset and the forms answer through the handler or
 * callback passed in.
 */
public interface ConsentManagementProtocol {

    void setup(ConfigType configType, String configId, int timeoutMillis, boolean platformVersion, ConsentSetupHandler handler);

    boolean shouldCollectConsent();

    boolean consentRequiredAtLocation();

    String getAppliedSettingId();

    void saveOptOutForCCPA(boolean userOptedOut);

    boolean getConsentForTemplateId(String templateId);

    String getTcfConsentString();

    boolean isAllVendorsAccepted();

    String getChoicesFor(String service);

    void resetConsentState(ConsentSetupHandler handler);

    void showConsentForm(OnConsentFormDismissedCallback callback);

    void showSettingsForm(OnConsentFormDismissedCallback callback);

    void hidePresentedForm();
}
