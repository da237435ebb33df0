/*
 * A FirebaseAnalyticsApi that accepts every call and discards it, backed by a private protocol
 * whose methods all have empty bodies. Unlike the Android implementation, it needs no initSDK call
 * first and never logs.
 */
package com.ellelin.mobile.api.firebase.analytics;

import java.util.Map;

public final class DummyFirebaseAnalyticsApi extends FirebaseAnalyticsApi {

    public DummyFirebaseAnalyticsApi() {
        super(new DummyFirebaseAnalyticsProtocol());
    }

    /**
     * Private and stateless; each Dummy instance creates its own copy.
     */
    private static final class DummyFirebaseAnalyticsProtocol implements FirebaseAnalyticsProtocol {

        @Override
        public void initSDK() {

        }

        @Override
        public void logEvent(String eventName, Map<String, String> eventParams) {

        }

        @Override
        public void logPredictionEvent(String predictionKey, String predictionEventName) {

        }

        @Override
        public void resetAnalyticsData() {

        }

        @Override
        public void setAnalyticsCollectionEnabled(boolean enabled) {

        }

        @Override
        public void setConsent(boolean grantedAdStorage, boolean grantedAnalyticsStorage) {

        }

        @Override
        public void setConversionMeasurementEmail(String email) {

        }

        @Override
        public void setUserId(String id) {

        }
    }
}
