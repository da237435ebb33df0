package com.ellelin.mobile.helpshift;

/**
 * Told of what the user does in the support screens and of messages that arrive.
 */
public interface HelpShiftDelegate {

    void conversationEnded();

    void didReceiveNotification(int messageCount);

    void newConversationStarted(String newConversationMessage);

    void sessionBegan();

    void sessionEnded();

    void userCompletedCustomerSatisfactionSurvey(int rating, String optionalFeedback);

    void userRepliedToConversation(String newMessage);
}
