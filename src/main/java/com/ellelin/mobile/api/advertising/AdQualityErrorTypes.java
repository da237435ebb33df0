/*
 * Reasons passed to AdQualityListener.onInitFailed, together with a text description, when ad
 * quality initialization fails.
 */
package com.ellelin.mobile.api.advertising;

public enum AdQualityErrorTypes {
    UNKNOWN_ERROR,
    SHUTDOWN,
    ILLEGAL_USER_ID,
    ILLEGAL_APP_ID,
    EXCEPTION_ON_INIT,
    NO_NETWORK_CONNECTION,
    CONFIG_LOAD_TIMEOUT,
    CONNECTOR_LOAD_TIMEOUT,
    AD_NETWORK_VERSION_NOT_SUPPORTED,
    AD_NETWORK_SDK_REQUIRES_NEWER_AD_QUALITY_SDK,
    ALREADY_INITIALIZED
}
