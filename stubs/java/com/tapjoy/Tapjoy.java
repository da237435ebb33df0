/*
 * Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk), which is not served on Maven Central
 * and needs the vendor's servers. connect succeeds for a non-empty SDK key while the device is
 * online; setUserID needs a connection and a non-empty id. Listeners are called on the main thread,
 * and the calls are logged under the tag "Tapjoy".
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    static final String TAG = "Tapjoy";
    private static final TJPrivacyPolicy PRIVACY_POLICY = new TJPrivacyPolicy();

    private static volatile Context context;
    private static volatile boolean connected;
    static volatile Activity activity;

    static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    private static boolean online() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    static TJError requestError() {
        if (!connected) {
            return new TJError(-1, "Tapjoy is not connected");
        }
        if (!online()) {
            return new TJError(-1, "No internet connection");
        }
        return null;
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return PRIVACY_POLICY;
    }

    /**
     * Only logged here; the real SDK stops sending the advertising id when opted out.
     */
    public static void optOutAdvertisingID(Context context, boolean optOut) {
        Log.d(TAG, "optOutAdvertisingID(" + optOut + ")");
    }

    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener) {
        // The flags are only logged, while Tapjoy's connect flags, such as turning on its logging,
        // change how the real SDK runs.
        Log.d(TAG, "connect(" + sdkKey + ", " + flags + ")");
        Tapjoy.context = context;
        post(new Runnable() {
            @Override
            public void run() {
                connected = sdkKey != null && !sdkKey.isEmpty() && online();
                if (connected) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
    }

    public static void setActivity(Activity activity) {
        Tapjoy.activity = activity;
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void setUserID(final String userId, final TJSetUserIDListener listener) {
        Log.d(TAG, "setUserID(" + userId + ")");
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onSetUserIDFailure("Tapjoy is not connected");
                } else if (userId == null || userId.isEmpty()) {
                    listener.onSetUserIDFailure("User id is empty");
                } else {
                    listener.onSetUserIDSuccess();
                }
            }
        });
    }
}
