package com.ellelin.mobile.api;

public interface NotificationAppStartListener {
    /**
     * @param data the user info of the notification that started the game, as JSON text
     */
    void onStartFromNotification(byte[] data);
}
