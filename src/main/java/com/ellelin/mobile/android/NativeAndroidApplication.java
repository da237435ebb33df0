/*
 * Sets up the device info provider and the crash handler when the instance is created, so crash
 * capture is active before onCreate. onCreate then records the start time, publishes the static
 * instance and uploads any dump left by an earlier crash.
 */
package com.ellelin.mobile.android;

import android.app.Application;

import com.ellelin.mobile.android.device.DeviceInfoProvider;

public class NativeAndroidApplication extends Application {
    private static NativeAndroidApplication application;

    private final DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(this);
    private final CrashHandler crashHandler = new CrashHandler(this);

    private long startTime;

    public static NativeAndroidApplication getInstance() {
        return application;
    }

    public CrashHandler getCrashHandler() {
        return crashHandler;
    }

    public DeviceInfoProvider getDeviceInfoProvider() {
        return deviceInfoProvider;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void onCreate() {
        // The splash delay is measured from this timestamp.
        startTime = System.currentTimeMillis();
        super.onCreate();
        application = this;

        crashHandler.checkCrashReport();
    }
}
