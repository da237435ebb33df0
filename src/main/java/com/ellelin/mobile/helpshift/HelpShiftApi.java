/*
 * Defines the application-facing support API as a thin wrapper. Each public call forwards its
 * arguments unchanged to the one HelpShiftProtocol that the subclass passes to the constructor,
 * and the only logic of its own is haveSupport.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

public abstract class HelpShiftApi implements Api {
    /**
     * Set once in the constructor and never replaced; if a subclass passes null, every forwarding
     * method throws NullPointerException.
     */
    private final HelpShiftProtocol implementation;

    protected HelpShiftApi(HelpShiftProtocol implementation) {
        this.implementation = implementation;
    }

    public void addDelegate(HelpShiftDelegate delegate) {
        implementation.addDelegate(delegate);
    }

    public void addUserBooleanProperty(String key, boolean _value) {
        implementation.addUserBooleanProperty(key, _value);
    }

    public void addUserDateProperty(String key, String _value) {
        implementation.addUserDateProperty(key, _value);
    }

    public void addUserIntProperty(String key, int _value) {
        implementation.addUserIntProperty(key, _value);
    }

    public void addUserStringProperty(String key, String _value) {
        implementation.addUserStringProperty(key, _value);
    }

    /**
     * The answer comes back through the handler's callbacks, not as a return value, and whether it
     * arrives before this call returns depends on the implementation.
     */
    public void checkIfConversationActive(HelpShiftConversationHandler handler) {
        implementation.checkIfConversationActive(handler);
    }

    public void clearProperties() {
        implementation.clearProperties();
    }

    /**
     * Compares class identity, so it is true only for HelpShiftApi.class itself; asking with a
     * subclass such as DummyHelpShiftApi.class returns false. It is final so subclasses cannot
     * widen it.
     */
    @Override
    public final <T extends Api> boolean haveSupport(Class<T> api) {
        return api == HelpShiftApi.class;
    }

    public void removeDelegate(HelpShiftDelegate delegate) {
        implementation.removeDelegate(delegate);
    }

    public void requestUnreadMessagesCount(HelpShiftNotificationHandler handler) {
        implementation.requestUnreadMessagesCount(handler);
    }

    public void setEnableContactUs(ContactUsPolicy _policy) {
        implementation.setEnableContactUs(_policy);
    }

    public void setLanguage(String _language) {
        implementation.setLanguage(_language);
    }

    public void setTags(String[] tags) {
        implementation.setTags(tags);
    }

    public void setUserIdentifier(String identifier, String name, String email) {
        implementation.setUserIdentifier(identifier, name, email);
    }

    public void setup(String _appId, String _apiKey, String _domain) {
        implementation.setup(_appId, _apiKey, _domain);
    }

    public void showFAQ() {
        implementation.showFAQ();
    }

    public void showFAQ(String language) {
        implementation.showFAQ(language);
    }

    public void showSingleFAQ(String faqId) {
        implementation.showSingleFAQ(faqId);
    }

    public void showSupportConversation() {
        implementation.showSupportConversation();
    }
}
