/*
 * Lists every call the Facebook bridge can forward: login state and profile reads, deep-link and
 * profile listeners, statistics events, user data and privacy flags, and links into Facebook.
 * Listeners are added and removed by the same reference, and sdkInit comes with or without an
 * InitListener for its result.
 */
package com.ellelin.mobile.api.facebook;

import java.util.Map;

/**
 * Backend contract for Facebook, one method per call of AndroidFacebookApiProtocol. Results that
 * come later are reported through the listener passed in.
 */
public interface FacebookApiProtocol {

    void addDeepLinkListener(DeepLinkListener listener);

    void addListener(ProfileListener listener);

    /**
     * canVisitFacebook and visitFacebook take the same pair of page URL and fallback URL.
     */
    boolean canVisitFacebook(String url, String fallbackUrl);

    void clearUserData();

    void emitStatisticsEvent(String eventName, Map<String, String> parameters);

    void enableDebugLogging();

    String getAccessToken();

    String getFirstName();

    String getId();

    String getLastName();

    FacebookPluginInfo getPluginInfo();

    /**
     * The picture is returned as a byte array, not as a path.
     */
    byte[] getProfilePicture();

    String getUserData();

    boolean isLoggedIn();

    void login(LoginListener listener);

    void logout();

    void removeDeepLinkListener(DeepLinkListener listener);

    void removeListener(ProfileListener listener);

    void sdkInit();

    void sdkInit(InitListener listener);

    void setAdvertiserIdCollectionEnabled(boolean enabled);

    void setAdvertiserTrackingEnabled(boolean enabled);

    void setAutoInitEnabled(boolean enabled);

    void setAutoLogAppEventsEnabled(boolean enabled);

    void setDataProcessingOptions(String[] options, int country, int state);

    void setUserData(String email, String firstName, String lastName, String phone, String dateOfBirth, String gender, String city, String state, String zip, String country);

    void visitFacebook(String url, String fallbackUrl);
}
