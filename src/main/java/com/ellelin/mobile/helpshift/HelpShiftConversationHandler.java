/*
 * Gets whether the user has an open conversation, or an error before setup.
 */
package com.ellelin.mobile.helpshift;

/**
 * Answer of checkIfConversationActive.
 */
public interface HelpShiftConversationHandler {

    void handleConversationError();

    void handleConversationUpdate(boolean userHasActiveConversations);
}
