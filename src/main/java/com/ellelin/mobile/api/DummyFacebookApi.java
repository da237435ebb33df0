/*
 * A FacebookApi whose protocol does nothing: getters return null, false or empty values, and
 * setters, listener registration and event calls are ignored. Only two methods call back. login
 * reports failure immediately, and sdkInit with a listener reports success immediately, both on
 * the caller's thread.
 */
package com.ellelin.mobile.api;

import com.ellelin.mobile.api.facebook.DeepLinkListener;
import com.ellelin.mobile.api.facebook.FacebookApiProtocol;
import com.ellelin.mobile.api.facebook.FacebookPluginInfo;
import com.ellelin.mobile.api.facebook.InitListener;
import com.ellelin.mobile.api.facebook.LoginListener;
import com.ellelin.mobile.api.facebook.ProfileListener;

import java.util.Map;

/**
 * The no-op protocol is supplied to the FacebookApi constructor, which handles all the delegation.
 */
public class DummyFacebookApi extends FacebookApi {
    public DummyFacebookApi() {
        super(new DummyFacebookApiProtocol());
    }

    public static final class DummyFacebookApiProtocol implements FacebookApiProtocol {

        public void addListener(ProfileListener listener) {}

        public void clearUserData() {}

        /**
         * The token and id come back as null, so callers have to handle null.
         */
        public String getAccessToken() { return null; }

        public String getId() { return null; }

        public boolean isLoggedIn() { return false; }

        /**
         * There is no Facebook to log in to, so the login fails at once.
         */
        public void login(LoginListener listener) { listener.onFail(); }

        public void logout() {}

        public void setAutoLogAppEventsEnabled(boolean enabled) {}

        public void setAdvertiserIdCollectionEnabled(boolean enabled) {}

        public void setAutoInitEnabled(boolean enabled) {}

        public void removeListener(ProfileListener listener) {}

        /**
         * Success is reported synchronously, so code that waits on initialization continues at
         * once.
         */
        public void sdkInit(InitListener listener) {
            listener.onSuccess();
        }

        public void sdkInit() {}

        public String getFirstName() { return null; }

        public String getLastName() { return null; }

        /**
         * An empty array is returned rather than null, so length checks work without a null check.
         */
        public byte[] getProfilePicture() {
            return new byte[0];
        }

        @Override
        public void visitFacebook(String facebook_url, String fallback_url) {}

        @Override
        public boolean canVisitFacebook(String facebook_url, String fallback_url) { return false; }

        @Override
        public void enableDebugLogging() {}

        public String getSdkVersion() { return ""; }

        @Override
        public FacebookPluginInfo getPluginInfo() { return new FacebookPluginInfo(getSdkVersion()); }

        @Override
        public void emitStatisticsEvent(String eventName, Map<String, String> parameters) {}

        @Override
        public void setUserData(String email, String firstName, String lastName, String phone, String dateOfBirth, String gender, String city, String state, String zip, String country) {}

        /**
         * Unlike the name and token getters, this one returns an empty string instead of null.
         */
        @Override
        public String getUserData() { return ""; }

        @Override
        public void addDeepLinkListener(DeepLinkListener listener) {}

        @Override
        public void removeDeepLinkListener(DeepLinkListener listener) {}

        @Override
        public void setAdvertiserTrackingEnabled(boolean enabled) {}

        @Override
        public void setDataProcessingOptions(String[] options, int country, int state) {}
    }
}
