/*
 * Android implementation of FirebaseAnalyticsProtocol that forwards each call to a
 * FirebaseAnalyticsSdk built from the context held by AndroidModules.ContextProvider. Instances
 * come from the supplier registered in AndroidFirebaseAnalyticsInitializer, because the
 * constructor is package-private. Calls must follow initSDK: every method except
 * setConversionMeasurementEmail checks the initialized flag, and while it is unset the method logs
 * an error and returns without touching the SDK. initSDK has no guard of its own, so a second call
 * only re-runs the SDK's init, which fetches just the instances still missing.
 */
package com.ellelin.mobile.api.firebase.analytics;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;

import java.util.Map;

public final class AndroidFirebaseAnalyticsApi implements FirebaseAnalyticsProtocol {

    // <editor-fold desc="Fields">

    private static final Log LOG = AndroidLog.forClass(AndroidFirebaseAnalyticsApi.class);

    /**
     * Each instance has its own sdk, and its own flag set by its initSDK.
     */
    private boolean initialized;
    /**
     * Assigned once in the constructor; all analytics work is delegated to it.
     */
    private FirebaseAnalyticsSdk sdk;

    // </editor-fold>

    // <editor-fold desc=" Public API: override">

    @Override
    public void initSDK() {
        // The flag is set only after sdk.init() returns, so if init throws, the instance stays
        // uninitialized and every guarded call keeps being rejected.
        sdk.init();
        initialized = true;
    }

    @Override
    public void logEvent(String eventName, Map<String, String> eventParams) {
        if (!initialized) {
            LOG.error("Attempt to call Firebase Analytics api method(logEvent(String, String[])), before it actually initialized!");
            return;
        }
        // A null params map is passed through; FirebaseAnalyticsSdk treats it as an empty map.
        sdk.logEvent(eventName, eventParams);
    }

    @Override
    public void logPredictionEvent(String predictionKey, String predictionEventName) {
        if (!initialized) {
            LOG.error("Attempt to call Firebase Analytics api method(logPredictionEvent(String, String)), before it actually initialized!");
            return;
        }
        // The SDK fetches Remote Config asynchronously, so this returns before the prediction
        // event is logged, or skipped.
        sdk.logPredictionEvent(predictionKey, predictionEventName);
    }

    @Override
    public void resetAnalyticsData() {
        if (!initialized) {
            LOG.error("Attempt to call Firebase Analytics api method(resetAnalyticsData), before it actually initialized!");
            return;
        }
        LOG.info("resetAnalyticsData");
        sdk.resetAnalyticsData();
    }

    @Override
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        if (!initialized) {
            LOG.error("Attempt to call Firebase Analytics api method(setAnalyticsCollectionEnabled(boolean)), before it actually initialized!");
            return;
        }
        LOG.info("Set analytics collection enabled = " + enabled);
        sdk.setAnalyticsCollectionEnabled(enabled);
    }

    @Override
    public void setConsent(final boolean grantedAdStorage, final boolean grantedAnalyticsStorage) {
        if (!initialized) {
            LOG.error("Attempt to call Firebase Analytics api method(setConsent(boolean)), before it actually initialized!");
            return;
        }
        LOG.info("Set consent grantedAdStorage = " + grantedAdStorage + ", grantedAnalyticsStorage = " + grantedAnalyticsStorage);
        sdk.setConsent(grantedAdStorage, grantedAnalyticsStorage);
    }

    @Override
    public void setConversionMeasurementEmail(String email) {
        // No-op on Android.
    }

    @Override
    public void setUserId(String id) {
        if (!initialized) {
            LOG.error("Attempt to call Firebase Analytics api method(setUserId(String)), before it actually initialized!");
            return;
        }

        sdk.setUserId(id);
    }

    // </editor-fold>

    AndroidFirebaseAnalyticsApi() {
        // The context is read once here and kept; FirebaseAnalyticsSdk later casts it to
        // BaseActivity for prediction events.
        sdk = new FirebaseAnalyticsSdk(AndroidModules.ContextProvider.getContext());
    }
}
