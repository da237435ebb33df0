/*
 * Lists the support operations that both the native bridge and the dummy implementation provide
 * and that HelpShiftApi forwards to. checkIfConversationActive and requestUnreadMessagesCount
 * deliver their results through the handler argument, and no method returns a value.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

public interface HelpShiftProtocol {

    void addDelegate(HelpShiftDelegate delegate);

    void addUserBooleanProperty(String key, boolean value);

    void addUserDateProperty(String key, String value);

    void addUserIntProperty(String key, int value);

    void addUserStringProperty(String key, String value);

    void checkIfConversationActive(HelpShiftConversationHandler handler);

    void clearProperties();

    void removeDelegate(HelpShiftDelegate delegate);

    void requestUnreadMessagesCount(HelpShiftNotificationHandler handler);

    /**
     * policy may be null: the native bridge passes null when its flag byte is set.
     */
    void setEnableContactUs(ContactUsPolicy policy);

    void setLanguage(String language);

    void setTags(String[] tags);

    void setUserIdentifier(String identifier, String name, String email);

    void setup(String appId, String apiKey, String domain);

    void showFAQ();

    void showFAQ(String language);

    void showSingleFAQ(String faqId);

    void showSupportConversation();

}
