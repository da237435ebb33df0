package com.ellelin.mobile.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Answers the notification settings queries from NotificationManager: whether the app may post
 * at all, and what the user set on the channel that the game's notifications use.
 */
final class NotificationSettings {

    private final NotificationManager notificationManager;

    NotificationSettings(Context context, NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    /**
     * The game's channel, or null before it exists or below API 26, where there are no channels.
     */
    private NotificationChannel channel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return notificationManager.getNotificationChannel(AndroidNotification.CHANNEL_ID);
    }

    private boolean enabled() {
        final NotificationChannel channel = channel();
        return notificationManager.areNotificationsEnabled()
                && (channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE);
    }

    private static NotificationStatus status(boolean enabled) {
        return enabled ? NotificationStatus.ENABLED : NotificationStatus.DISABLED;
    }

    void getNotificationAlertSetting(SettingCompletionHandler handler) {
        handler.handleSettingStatus(status(enabled()));
    }

    void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler handler) {
        handler.handleAuthorizationStatus(notificationManager.areNotificationsEnabled()
                ? AuthorizationStatus.AUTHORIZED : AuthorizationStatus.DENIED);
    }

    /**
     * Launcher badges came with channels in API 26.
     */
    void getNotificationBadgeSetting(SettingCompletionHandler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            handler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
            return;
        }
        final NotificationChannel channel = channel();
        handler.handleSettingStatus(status(enabled() && (channel == null || channel.canShowBadge())));
    }

    /**
     * A critical alert is one that sounds through Do Not Disturb, which a channel allows.
     */
    void getNotificationCriticalAlertSetting(SettingCompletionHandler handler) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            handler.handleSettingStatus(NotificationStatus.NOT_SUPPORTED);
            return;
        }
        final NotificationChannel channel = channel();
        handler.handleSettingStatus(status(enabled() && channel != null && channel.canBypassDnd()));
    }

    /**
     * From the channel's lock screen visibility; with no channel, or no override on it, the
     * content shows.
     */
    void getNotificationPreviewsSetting(PreviewStatusCompletionHandler handler) {
        final NotificationChannel channel = channel();
        final int visibility = channel != null ? channel.getLockscreenVisibility() : NotificationManager.VISIBILITY_NO_OVERRIDE;
        if (visibility == Notification.VISIBILITY_SECRET) {
            handler.handlePreviewStatus(NotificationPreviewsStatus.NEVER);
        } else if (visibility == Notification.VISIBILITY_PRIVATE) {
            handler.handlePreviewStatus(NotificationPreviewsStatus.WHEN_AUTHENTICATED);
        } else {
            handler.handlePreviewStatus(NotificationPreviewsStatus.ALWAYS);
        }
    }

    /**
     * Channels of default importance and above make a sound.
     */
    void getNotificationSoundSetting(SettingCompletionHandler handler) {
        final NotificationChannel channel = channel();
        handler.handleSettingStatus(status(enabled()
                && (channel == null || channel.getImportance() >= NotificationManager.IMPORTANCE_DEFAULT)));
    }
}
