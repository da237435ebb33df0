/*
 * Stand-in for the Helpshift support SDK's event names and event data keys (the SDK is not
 * served; see Helpshift.java). Only the names the app reads.
 */
package com.helpshift;

public final class HelpshiftEvent {
    public static final String SDK_SESSION_STARTED = "helpshiftSessionStarted";
    public static final String SDK_SESSION_ENDED = "helpshiftSessionEnded";
    public static final String RECEIVED_UNREAD_MESSAGE_COUNT = "receivedUnreadMessageCount";
    public static final String CONVERSATION_STATUS = "conversationStatus";
    public static final String CONVERSATION_START = "conversationStart";
    public static final String MESSAGE_ADD = "messageAdd";
    public static final String AGENT_MESSAGE_RECEIVED = "agentMessageReceived";
    public static final String CSAT_SUBMIT = "csatSubmit";
    public static final String CONVERSATION_RESOLVED = "conversationResolved";
    public static final String CONVERSATION_REJECTED = "conversationRejected";

    public static final String DATA_MESSAGE_COUNT = "count";
    public static final String DATA_IS_ISSUE_OPEN = "open";
    public static final String DATA_MESSAGE = "message";
    public static final String DATA_MESSAGE_BODY = "body";
    public static final String DATA_CSAT_RATING = "rating";
    public static final String DATA_ADDITIONAL_FEEDBACK = "additionalFeedback";

    private HelpshiftEvent() {
    }
}
