package com.ellelin.mobile.api.consentmanagement;

/**
 * What the id given to setup names. The native side sends the ordinal, so the order is fixed.
 */
public enum ConfigType {
    RULESET_ID,
    SETTINGS_ID
}
