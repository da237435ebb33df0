package com.ellelin.mobile.api.firebase.analytics;

import java.util.Map;

/**
 * The Android implementation ignores every call except setConversionMeasurementEmail until initSDK
 * has run.
 */
public interface FirebaseAnalyticsProtocol {

    /**
     * Initializes the SDK.
     */
    void initSDK();

    /**
     * Report an Firebase Analytics event, with supplied parameters.
     *
     * @param eventName Event to be reported
     * @param eventParams Event attached params
     */
    void logEvent(String eventName, Map<String, String> eventParams);

    /**
     * Report a prediction event based on a Firebase Remote Config value.
     *
     * @param predictionKey Prediction key name
     * @param predictionEventName Event name to be reported
     */
    void logPredictionEvent(String predictionKey, String predictionEventName);

    /**
     * Resets the analytics data.
     */
    void resetAnalyticsData();

    /**
     * Enables or disables analytics collection.
     */
    void setAnalyticsCollectionEnabled(boolean enabled);

    /**
     *
     * @param grantedAdStorage user consent for AD storage
     * @param grantedAnalyticsStorage user consent for analytics storage
     */
    void setConsent(boolean grantedAdStorage, boolean grantedAnalyticsStorage);

    /**
     * Sets the email used for conversion measurement.
     *
     * @param email User email
     */
    void setConversionMeasurementEmail(String email);

    /**
     * Sets the user ID property.
     *
     * @param id User id
     */
    void setUserId(String id);
}
