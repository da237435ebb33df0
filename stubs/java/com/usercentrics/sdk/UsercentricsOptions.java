/*
 * Stand-in for the Usercentrics SDK's options (see Usercentrics.java): the ids it loads its
 * settings by. Consent mediation and the network timeout have nothing to act on here.
 */
package com.usercentrics.sdk;

public class UsercentricsOptions {
    private String settingsId;
    private String ruleSetId;
    private boolean consentMediation;
    private long timeoutMillis;

    public void setSettingsId(String settingsId) {
        this.settingsId = settingsId;
    }

    public void setRuleSetId(String ruleSetId) {
        this.ruleSetId = ruleSetId;
    }

    public void setConsentMediation(boolean consentMediation) {
        this.consentMediation = consentMediation;
    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    String getSettingsId() {
        return settingsId;
    }

    String getRuleSetId() {
        return ruleSetId;
    }
}
