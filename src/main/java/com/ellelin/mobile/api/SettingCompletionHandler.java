/*
 * Callback given one notification setting's status by the NotificationSettings queries.
 */
package com.ellelin.mobile.api;

public interface SettingCompletionHandler {
    void handleSettingStatus(NotificationStatus status);
}
