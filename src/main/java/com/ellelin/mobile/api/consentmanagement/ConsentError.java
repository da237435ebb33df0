package com.ellelin.mobile.api.consentmanagement;

/**
 * Why setup or a reset failed. Sent to the native side as its ordinal.
 */
public enum ConsentError {
    UNKNOWN_ERROR
}
