/*
 * Provides a HelpShiftApi whose protocol does nothing: setters, delegate registration and show
 * calls are ignored. The two query methods answer at once with an error on the caller's thread, so
 * code waiting on a handler still gets a reply.
 */
package com.ellelin.mobile.helpshift;

import com.ellelin.mobile.helpshift.config.ContactUsPolicy;

public class DummyHelpShiftApi extends HelpShiftApi {


    public DummyHelpShiftApi()
    {
        super(new DummyHelpShiftProtocol());
    }

    private final static class DummyHelpShiftProtocol implements HelpShiftProtocol
    {

        /**
         * Reports an error synchronously instead of staying silent, so a caller waiting for a
         * conversation status is not left pending; handler must not be null.
         */
        public void checkIfConversationActive(HelpShiftConversationHandler handler) {
            handler.handleConversationError();
        }

        public void requestUnreadMessagesCount(HelpShiftNotificationHandler handler) {
            handler.handleNotificationError();
        }

        public void addDelegate(HelpShiftDelegate delegate) {
        }

        public void addUserBooleanProperty(String key, boolean _value) {
        }

        public void addUserDateProperty(String key, String _value) {
        }

        public void addUserIntProperty(String key, int _value) {
        }

        public void addUserStringProperty(String key, String _value) {
        }


        public void clearProperties() {
        }

        public void removeDelegate(HelpShiftDelegate delegate) {
        }

        public void setEnableContactUs(ContactUsPolicy _policy) {
        }

        public void setLanguage(String _language) {
        }

        public void setTags(String[] tags) {
        }

        public void setUserIdentifier(String identifier, String name, String email) {
        }

        public void setup(String _appId, String _apiKey, String _domain) {
        }

        public void showFAQ() {
        }

        public void showFAQ(String language) {
        }

        public void showSingleFAQ(String faqId) {
        }

        public void showSupportConversation() {
        }

    }
}
