/*
 * Stand-in for ironSource's AdQuality SDK (com.ironsource:adqualitysdk), which is not served on
 * Maven Central and needs the vendor's servers. Init succeeds once per process for a non-empty app
 * key while the device is online; the outcome reaches the config's listener on the main thread.
 * Calls are logged under the tag "AdQuality".
 */
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IronSourceAdQuality {
    private static final String TAG = "AdQuality";
    private static final IronSourceAdQuality INSTANCE = new IronSourceAdQuality();

    private volatile boolean initialized;

    public static IronSourceAdQuality getInstance() {
        return INSTANCE;
    }

    public void initialize(final Context context, final String appKey, final ISAdQualityConfig config) {
        Log.d(TAG, "initialize(" + appKey + ", userId " + config.userId + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = cm.getActiveNetworkInfo();
                ISAdQualityInitError error = null;
                String message = null;
                if (initialized) {
                    error = ISAdQualityInitError.AD_QUALITY_ALREADY_INITIALIZED;
                    message = "AdQuality is already initialized";
                } else if (appKey == null || appKey.isEmpty()) {
                    error = ISAdQualityInitError.ILLEGAL_APP_KEY;
                    message = "App key is empty";
                } else if (network == null || !network.isConnected()) {
                    error = ISAdQualityInitError.NO_NETWORK_CONNECTION;
                    message = "No internet connection";
                } else {
                    initialized = true;
                }
                if (config.initListener == null) {
                    return;
                }
                if (error == null) {
                    config.initListener.adQualitySdkInitSuccess();
                } else {
                    config.initListener.adQualitySdkInitFailed(error, message);
                }
            }
        });
    }

    public void setUserConsent(boolean consent) {
        Log.d(TAG, "setUserConsent(" + consent + ")");
    }
}
