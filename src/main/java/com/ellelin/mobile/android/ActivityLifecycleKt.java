/*
 * Static lifecycle hooks, one for each activity stage from create to destroy, each taking an
 * ActivityLifecycleListener. None of them reads or calls the listener. The activity-result and
 * permission-result hooks take their request and result data and always return false; the rest
 * return nothing.
 */
package com.ellelin.mobile.android;

import android.content.Intent;

public final class ActivityLifecycleKt {
    public static void onCreate(ActivityLifecycleListener listener) {
    }

    public static void onStart(ActivityLifecycleListener listener) {
    }

    public static void onResume(ActivityLifecycleListener listener) {
    }

    public static boolean onActivityResult(ActivityLifecycleListener listener, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean onRequestPermissionsResult(ActivityLifecycleListener listener, int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public static void onPause(ActivityLifecycleListener listener) {
    }

    public static void onStop(ActivityLifecycleListener listener) {
    }

    public static void onDestroy(ActivityLifecycleListener listener) {
    }
}
