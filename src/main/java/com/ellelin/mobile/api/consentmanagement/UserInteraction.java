package com.ellelin.mobile.api.consentmanagement;

/**
 * How the user closed a form. Sent to the native side as its ordinal.
 */
public enum UserInteraction {
    NO_INTERACTION,
    ACCEPT_ALL,
    GRANULAR,
    DENY_ALL
}
