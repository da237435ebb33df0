/*
 * Callback given the lock-screen preview status that NotificationSettings derives from the
 * channel.
 */
package com.ellelin.mobile.api;

public interface PreviewStatusCompletionHandler {
    void handlePreviewStatus(NotificationPreviewsStatus status);
}
