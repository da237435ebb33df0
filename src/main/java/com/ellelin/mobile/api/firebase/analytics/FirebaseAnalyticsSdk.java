/*
 * Wraps the Firebase Analytics and Remote Config singletons behind the calls
 * AndroidFirebaseAnalyticsApi makes. init must run first to obtain both instances. Only logEvent
 * checks this and logs an error; the other methods use the fields directly. logEvent turns a
 * string map into a Bundle. logPredictionEvent fetches Remote Config and logs its event only when
 * the named boolean there is true.
 */
package com.ellelin.mobile.api.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalyticsSdk {

    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseRemoteConfig firebaseRemoteConfig;

    private final Context context;

    FirebaseAnalyticsSdk(Context context) {
        this.context = context;
    }

    void init() {
        // The null checks make init idempotent: a repeat call keeps the instances already
        // obtained.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        if (firebaseRemoteConfig == null) {
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        }
    }

    void logEvent(String eventName, Map<String, String> eventParams) {
        if (firebaseAnalytics == null) {
            AndroidLog.forClass(FirebaseAnalyticsSdk.class).error("FirebaseAnalytics should be initialized.");
            return;
        }

        // A null map is treated as empty, so the event is still logged, with an empty Bundle.
        if (eventParams == null) {
            eventParams = new java.util.HashMap<>();
        }
        Bundle b = new Bundle();
        for (String key : eventParams.keySet()) {
            String v = eventParams.get(key);
            // "price" and "value" are reported as numbers, everything else as text
            switch (key) {
                case "price":
                case "value":
                    // Example: {"price":"4.99","item":"sword"} yields double 4.99 and string
                    // "sword". A null or non-numeric price or value makes Double.valueOf throw, so
                    // that event is not logged at all.
                    b.putDouble(key, Double.valueOf(v));
                    break;
                default:
                    b.putString(key, v);
                    break;
            }
        }

        firebaseAnalytics.logEvent(eventName, b);
    }

    void logPredictionEvent(final String predictionParamKey,
                            final String predictionEventName) {
        // The listener is bound to the context cast to BaseActivity, so that context must be one;
        // Firebase also ties activity-bound listeners to that activity's lifecycle. The result
        // arrives later, after this method has returned.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener((BaseActivity) context, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // getBoolean gives false for a key Remote Config does not define, so the event
                    // is logged only when the key is explicitly true.
                    if (firebaseRemoteConfig.getBoolean(predictionParamKey)) {
                        firebaseAnalytics.logEvent(predictionEventName, new Bundle());
                    }
                } else {
                    AndroidLog.forClass(FirebaseAnalyticsSdk.class).error("Remote Config Fetch Failed");
                }
            }
        });
    }

    void resetAnalyticsData() {
        firebaseAnalytics.resetAnalyticsData();
    }

    void setAnalyticsCollectionEnabled(boolean enabled) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    void setConsent(final boolean grantedAdStorage, final boolean grantedAnalyticsStorage) {
        // Both consent types are always sent together, each mapped to GRANTED when its flag is
        // true and DENIED when false.
        firebaseAnalytics.setConsent(new HashMap<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>() {{
            put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                grantedAdStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
            put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                grantedAnalyticsStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        }});
    }

    void setUserId(String id) {
        firebaseAnalytics.setUserId(id);
    }
}
