/*
 * Registers the supplier that AndroidFirebaseAnalyticsProtocol.link calls to create instances, so
 * init must run before the first link. Each supplied instance is new and separate.
 */
package com.ellelin.mobile.api.firebase.analytics;

public class AndroidFirebaseAnalyticsInitializer {
    private AndroidFirebaseAnalyticsInitializer() {}

    /**
     * This call initializes supplier for FirebaseAnalyticsProtocol instances.
     */
    public static void init() {
        AndroidFirebaseAnalyticsProtocol.initialize(new AndroidFirebaseAnalyticsProtocol.Supplier() {
            @Override
            public FirebaseAnalyticsProtocol get() {
                return new AndroidFirebaseAnalyticsApi();
            }
        });
    }
}
