/*
 * Callback interface for activity lifecycle events. Every default method forwards to the function
 * of the same name in ActivityLifecycleKt, passing the listener itself, so implementers override
 * only what they need. The two boolean methods report whether the listener handled the result, and
 * BaseActivity uses that answer to decide whether the Activity's own handler runs.
 */
package com.ellelin.mobile.android;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface ActivityLifecycleListener {

    default void onCreate() {
        ActivityLifecycleKt.onCreate(this);
    }
    default void onDestroy() {
        ActivityLifecycleKt.onDestroy(this);
    }
    default void onPause() {
        ActivityLifecycleKt.onPause(this);
    }
    default void onResume() {
        ActivityLifecycleKt.onResume(this);
    }
    default void onStart() {
        ActivityLifecycleKt.onStart(this);
    }
    default void onStop() {
        ActivityLifecycleKt.onStop(this);
    }

    default boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return ActivityLifecycleKt.onActivityResult(this, requestCode, resultCode, data);
    }
    default boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        return ActivityLifecycleKt.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
