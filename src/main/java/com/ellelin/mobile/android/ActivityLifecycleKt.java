package com.ellelin.mobile.android;

import android.content.Intent;

/**
 * Default bodies for the ActivityLifecycleListener callbacks, each taking the listener as its
 * first argument. All of them do nothing, and the two result callbacks always return false.
 */
public final class ActivityLifecycleKt {
    public static void onCreate(ActivityLifecycleListener $this$onCreate) {
    }

    public static void onStart(ActivityLifecycleListener $this$onStart) {
    }

    public static void onResume(ActivityLifecycleListener $this$onResume) {
    }

    public static boolean onActivityResult(ActivityLifecycleListener $this$onActivityResult, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean onRequestPermissionsResult(ActivityLifecycleListener $this$onRequestPermissionsResult, int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public static void onPause(ActivityLifecycleListener $this$onPause) {
    }

    public static void onStop(ActivityLifecycleListener $this$onStop) {
    }

    public static void onDestroy(ActivityLifecycleListener $this$onDestroy) {
    }
}
