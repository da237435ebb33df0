package com.ellelin.mobile.api;

/**
 * When a notification's content shows on the lock screen. The ordinal is what reaches the engine.
 */
public enum NotificationPreviewsStatus {
    ALWAYS,
    WHEN_AUTHENTICATED,
    NEVER
}
