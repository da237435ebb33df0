package com.ellelin.mobile.android;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface ActivityLifecycleListener {

    void onCreate();
    void onDestroy();
    void onPause();
    void onResume();
    void onStart();
    void onStop();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * If any listener returns true, BaseActivity skips the superclass call.
     */
    boolean onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults);

}
