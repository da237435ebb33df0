/*
 * Callback given the authorization status; NotificationSettings answers only AUTHORIZED or DENIED.
 */
package com.ellelin.mobile.api;

public interface AuthorizationStatusCompletionHandler {
    void handleAuthorizationStatus(AuthorizationStatus status);
}
