package com.ellelin.mobile.api;

/**
 * State of one notification setting. The ordinal is what reaches the engine.
 */
public enum NotificationStatus {
    NOT_SUPPORTED,
    DISABLED,
    ENABLED
}
