/*
 * Implements the Firebase analytics protocol on Android by forwarding to a FirebaseAnalyticsSdk
 * built from the context obtained from AndroidModules. initSDK must run first because it sets a
 * static flag. Every other forwarding method checks that flag and, when it is unset, logs an error
 * and drops the call without touching the SDK. Installation ids are the exception: they are
 * fetched through an asynchronous Task whose completion is reported to the given listener without
 * any flag check.
 */
package com.ellelin.mobile.api.firebase;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.Log;

import java.util.Map;

public final class AndroidFirebaseAnalyticsApi implements FirebaseAnalyticsProtocol {
    private static final Log LOG = AndroidLog.forClass(AndroidFirebaseAnalyticsApi.class);

    /**
     * Both fields are static and shared by every instance. initialized stays true once set, and
     * each new instance replaces sdk.
     */
    private static boolean initialized = false;
    private static FirebaseAnalyticsSdk sdk;

    /**
     * The SDK wrapper is created here, before initSDK, and assigned to the shared static field.
     */
    AndroidFirebaseAnalyticsApi() {
        sdk = new FirebaseAnalyticsSdk(AndroidModules.getContext());
    }

    @Override
    public void initSDK() {
        // The flag is set only after sdk.init() returns, so an exception from init leaves every
        // later call rejected.
        sdk.init();

        initialized = true;
    }

    @Override
    public void setUserId(String userId) {
        if (initialized) {
            sdk.setUserId(userId);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(setUserId(String)), before it actually initialized!");
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, String> parameters) {
        if (initialized) {
            sdk.logEvent(eventName, parameters);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(logEvent(String, String[])), before it actually initialized!");
        }
    }

    @Override
    public void resetAnalyticsData() {
        if (initialized) {
            LOG.info("resetAnalyticsData");
            sdk.resetAnalyticsData();
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(resetAnalyticsData), before it actually initialized!");
        }
    }

    @Override
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        if (initialized) {
            LOG.info("Set analytics collection enabled = " + enabled);
            sdk.setAnalyticsCollectionEnabled(enabled);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(setAnalyticsCollectionEnabled(boolean)), before it actually initialized!");
        }
    }

    @Override
    public void setConsent(boolean grantedAdStorage, boolean grantedAnalyticsStorage, boolean grantedAdUserData,
                           boolean grantedAdPersonalization) {

        if (initialized) {
            LOG.info("Set consent grantedAdStorage = " + grantedAdStorage + ", " +
                    "grantedAnalyticsStorage = " + grantedAnalyticsStorage + ", " +
                    "grantedAdUserData = " + grantedAdUserData + ", " +
                    "grantedAdPersonalization = " + grantedAdPersonalization);
            sdk.setConsent(grantedAdStorage, grantedAnalyticsStorage, grantedAdUserData, grantedAdPersonalization);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(setConsent(boolean)), before it actually initialized!");
        }
    }

    @Override
    public void logPredictionEvent(String predictionName, String predictiveEventType) {
        if (initialized) {
            sdk.logPredictionEvent(predictionName, predictiveEventType);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(logPredictionEvent(String, String)), before it actually initialized!");
        }
    }

    @Override
    public void setConversionMeasurementEmail(String email) {
    }

    /**
     * When the SDK is not initialized, the listener is never called and only an error is logged.
     */
    @Override
    public void getAppInstanceId(AppInstanceIdListener listener) {
        if (initialized) {
            sdk.getAppInstanceId(listener);
        } else {
            LOG.error("Attempt to call Firebase Analytics api method(getAppInstanceId), before it actually initialized!");
        }
    }

    @Override
    public void getAppInstallationId(InstallationIdListener listener) {
        // Runs whether or not initialized is set. The completion callback sends a successful
        // task's result to onInstallationIdReceived, and turns a failed task into
        // onInstallationIdError with a message built from its exception.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String id = task.getResult();
                listener.onInstallationIdReceived(id);
            } else {
                String error = "Unable to get Installation ID: " + task.getException();
                listener.onInstallationIdError(error);
            }
        });
    }

}
