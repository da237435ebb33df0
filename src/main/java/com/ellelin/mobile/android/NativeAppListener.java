package com.ellelin.mobile.android;

/**
 * Told on the GL thread once the native side has started.
 */
public interface NativeAppListener {
    void onNativeAppStarted();
}
