package com.ellelin.mobile.api.firebase.analytics;

import com.ellelin.mobile.api.Api;

import java.util.Map;

/**
 * Forwards every call unchanged to the protocol given to the constructor. Any init checks belong
 * to that protocol.
 */
public abstract class FirebaseAnalyticsApi implements Api {
    private final FirebaseAnalyticsProtocol implementation;

    protected FirebaseAnalyticsApi(FirebaseAnalyticsProtocol implementation) {
        this.implementation = implementation;
    }

    @Override
    public <T extends Api> boolean haveSupport(Class<T> clazz) {
        return FirebaseAnalyticsApi.class == clazz;
    }

    /**
     * Initializes the SDK.
     */
    public void initSDK() {
        implementation.initSDK();
    }

    /**
     * Report an Firebase Analytics event, with supplied parameters.
     *
     * @param eventName Event to be reported
     * @param eventParams Event attached params
     */
    public void logEvent(String eventName, Map<String, String> eventParams) {
        implementation.logEvent(eventName, eventParams);
    }

    /**
     * Report a prediction event based on a Firebase Remote Config value.
     *
     * @param predictionKey Prediction key name
     * @param predictionEventName Event name to be reported
     */
    public void logPredictionEvent(String predictionKey, String predictionEventName) {
        implementation.logPredictionEvent(predictionKey, predictionEventName);
    }

    /**
     * Resets the analytics data.
     */
    public void resetAnalyticsData() {
        implementation.resetAnalyticsData();
    }

    /**
     * Enables or disables analytics collection.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        implementation.setAnalyticsCollectionEnabled(enabled);
    }

    /**
     *
     * @param grantedAdStorage user consent for AD storage
     * @param grantedAnalyticsStorage user consent for analytics storage
     */
    public void setConsent(boolean grantedAdStorage, boolean grantedAnalyticsStorage) {
        implementation.setConsent(grantedAdStorage, grantedAnalyticsStorage);
    }

    /**
     * Sets the email used for conversion measurement.
     *
     * @param email User email
     */
    public void setConversionMeasurementEmail(String email) {
        implementation.setConversionMeasurementEmail(email);
    }

    /**
     * Sets the user ID property.
     *
     * @param id User id
     */
    public void setUserId(String id) {
        implementation.setUserId(id);
    }
}
