/*
 * Base activity that publishes itself through AndroidModules when constructed, keeps the window in
 * sticky immersive full-screen mode, and passes new intents and permission results on to
 * registered listeners. Permission results reach the platform handler only when no listener claims
 * them.
 */
package com.ellelin.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    /**
     * Plain lists: a listener added twice is called twice, and a listener must not add or remove
     * listeners during a dispatch loop, or the for-each throws ConcurrentModificationException.
     */
    protected final List<ActivityLifecycleListener> listeners = new ArrayList<>();
    protected final List<NewIntentListener> newIntentListeners = new ArrayList<>();

    public BaseActivity() {
        super();
        // Registers this instance as the static context, so each new activity replaces the
        // previous one.
        new AndroidModules(this);
    }

    public void addListener(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }

    public void addNewIntentListener(NewIntentListener listener) {
        newIntentListeners.add(listener);
    }

    private void enableImmersiveSticky() {
        // The sticky immersive flag exists from API 19, hence the check for versions above API 18.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            View view = getWindow().getDecorView();
            // Starts from the current flags so that visibility bits set elsewhere are kept.
            int flags = view.getSystemUiVisibility()
                    // hide nav bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // hide status bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    // lay out as if the nav bar were hidden
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    // make window occupy whole screen (status bar is going to paint over it)
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    // keep a stable layout when system bars show or hide
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            view.setSystemUiVisibility(flags);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableImmersiveSticky();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Listeners run before setIntent, so getIntent inside their callbacks still returns the
        // previous intent.
        for(NewIntentListener l : newIntentListeners) {
            l.onNewIntent(newIntent);
        }
        setIntent(newIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Every listener is called even after one returns true; the platform handler runs only if
        // none of them did.
        boolean done = false;
        for (ActivityLifecycleListener l : listeners) {
            boolean r = l.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (!done) done = r;
        }
        if (!done) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system can clear the immersive flags when the bars are shown, so they are reapplied
        // whenever focus returns.
        if (hasFocus) {
            enableImmersiveSticky();
        }
    }

    public void removeListener(ActivityLifecycleListener listener) {
        listeners.remove(listener);
    }

    public void removeNewIntentListener(NewIntentListener listener) {
        newIntentListeners.remove(listener);
    }

}
