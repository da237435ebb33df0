/*
 * Gives haptic feedback on Android by choosing a vibrator-backed implementation once, when the
 * object is built, and passing each feedback call on to it. initialize registers a factory for
 * this class with AndroidTapticApiProtocol instead of building the instance itself. Each
 * forwarding method catches any Throwable and logs it, so a vibration failure never reaches the
 * caller.
 */
package com.ellelin.mobile.api.taptic;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

public class AndroidTapticApi implements TapticApiProtocol {

    private static final String LOG_TAG = "AndroidTapticApi";

    /**
     * The constructor is private, so this factory lambda, which captures the activity, is the only
     * way outside code gets an instance.
     */
    public static void initialize(Activity activity) {
        AndroidTapticApiProtocol.initialize(
                () -> new AndroidTapticApi(activity)
        );
    }

    private final TapticApiProtocol implementation;

    private AndroidTapticApi(Activity activity) {
        Vibrator vibrator;
        // From Android 12 the default vibrator comes from VibratorManager; older versions read
        // VIBRATOR_SERVICE directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VibratorManager vibratorManager =
                    (VibratorManager) activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            vibrator = vibratorManager.getDefaultVibrator();
        } else {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // VibrationEffect arrived in Android 8.0, so older versions get the legacy implementation.
        // The choice is fixed for the life of this object.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            implementation = new AndroidLegacyTapticApi(vibrator);
        } else {
            implementation = new AndroidModernTapticApi(vibrator);
        }
    }

    @Override
    public void error() {
        // Catching Throwable rather than Exception means errors as well as exceptions from the
        // vibrator are logged and swallowed. The other six methods follow the same pattern.
        try {
            implementation.error();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the error() method", e);
        }
    }

    @Override
    public void heavy() {
        try {
            implementation.heavy();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the heavy() method", e);
        }
    }

    @Override
    public void light() {
        try {
            implementation.light();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the light() method", e);
        }
    }

    @Override
    public void medium() {
        try {
            implementation.medium();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the medium() method", e);
        }
    }

    @Override
    public void selection() {
        try {
            implementation.selection();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the selection() method", e);
        }
    }

    @Override
    public void success() {
        try {
            implementation.success();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the success() method", e);
        }
    }

    @Override
    public void warning() {
        try {
            implementation.warning();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "An error occurred in the warning() method", e);
        }
    }
}
