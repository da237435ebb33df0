/*
 * Receives a local notification's user info as a string map.
 */
package com.ellelin.mobile.api;

import java.util.Map;

public interface NotificationUserInfoListener {
    void onSuccess(Map<String, String> userInfo);
}
