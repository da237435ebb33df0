/*
 * Stand-in for Firebase Analytics' FirebaseAnalytics (firebase-analytics), which sends its events
 * through the Play services app to Firebase's servers. Here the app's instance keeps what it would
 * send: the logged events, the user id, the consent and whether collection is on.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static FirebaseAnalytics instance;

    private final Context applicationContext;
    private final List<Bundle> events = new ArrayList<>();
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    private boolean collectionEnabled = true;
    private String userId;

    private FirebaseAnalytics(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * One instance per application.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Kept as the parameters with the name under "event_name"; dropped while collection is off.
     */
    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        Bundle event = new Bundle(params != null ? params : new Bundle());
        event.putString("event_name", name);
        events.add(event);
    }

    /**
     * Clears the events and the user id kept so far.
     */
    public synchronized void resetAnalyticsData() {
        events.clear();
        userId = null;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }
}
