package com.ellelin.mobile.api;

import java.util.Map;

/**
 * Local and push notifications as the engine sees them, through AndroidNotificationsProtocol.
 * Local notifications are addressed by the uid the game gives them.
 */
public interface NotificationsProtocol {

    void cancelAllLocalNotifications();

    boolean cancelLocalNotification(int uid);

    void commitNotificationsChanges();

    String getLocalNotificationIcon(int uid);

    String getLocalNotificationMessage(int uid);

    long getLocalNotificationTime(int uid);

    String getLocalNotificationTitle(int uid);

    void getLocalNotificationUserInfo(int uid, NotificationUserInfoListener listener);

    int[] getLocalNotifications();

    void getNotificationAlertSetting(SettingCompletionHandler handler);

    void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler handler);

    void getNotificationBadgeSetting(SettingCompletionHandler handler);

    void getNotificationCriticalAlertSetting(SettingCompletionHandler handler);

    void getNotificationPreviewsSetting(PreviewStatusCompletionHandler handler);

    void getNotificationSoundSetting(SettingCompletionHandler handler);

    /**
     * While muted, received pushes are not shown.
     */
    void muteReceiver(boolean mute);

    void registerLocalNotifications(LocalRegistrationListener listener);

    void registerRemoteNotification(RemoteRegistrationListener listener);

    void removeNotificationAppStartListener(NotificationAppStartListener listener);

    /**
     * The map holds "id", "time", "title", "message" and "icon"; the other entries are the user info.
     */
    int scheduleLocalNotification(Map<String, String> data);

    int scheduleLocalNotification(int uid, long time, String title, String message, String icon);

    void setNotificationAppStartListener(NotificationAppStartListener listener);
}
