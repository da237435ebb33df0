/*
 * Gets the unread message count, or an error before setup.
 */
package com.ellelin.mobile.helpshift;

/**
 * Answer of requestUnreadMessagesCount.
 */
public interface HelpShiftNotificationHandler {

    void handleNotificationCountUpdate(int count);

    void handleNotificationError();
}
