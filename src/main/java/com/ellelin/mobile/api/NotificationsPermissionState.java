/*
 * Notification permission state; DENIED is its only constant.
 */
package com.ellelin.mobile.api;

public enum NotificationsPermissionState {
    DENIED
}
