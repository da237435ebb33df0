/*
 * Hosts the AndroidGlView that the subclass supplies, inside a FrameLayout. Each lifecycle
 * callback is forwarded both to that view and to every registered ActivityLifecycleListener.
 * Showing the content can be delayed so that a splash lasts at least getSplashDelay milliseconds,
 * counted from the application start time. Destroying the activity ends the whole process.
 */
package com.ellelin.mobile.android;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ellelin.mobile.AndroidLog;

public abstract class NativeAndroidActivity extends BaseActivity {
    private final Log log;

    private AndroidGlView view;

    public NativeAndroidActivity() {
        log = AndroidLog.forClass(getClass());
    }

    /**
     * Example: if the app started at 1000 and 3000 ms are needed, a call at 2500 leaves 1500 ms,
     * while a call at 4500 gives -500, which is clamped to 0.
     */
    private long calculateSplashDelayLeftTime(long startTime, long needTime) {
        long delta = needTime - (System.currentTimeMillis() - startTime);
        return delta < 0 ? 0 : delta;
    }

    /**
     * This is called once in onCreate, and every later callback uses the stored result, so it must
     * not return null.
     */
    public abstract AndroidGlView getView();

    protected long getSplashDelay() {
        return 0;
    }

    protected void initInsets() {
        // Let the window extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /**
     * Every listener is called even after one has handled the result, because the results are
     * combined with OR. The superclass is called only when no listener handled it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("onActivityResult({}, {}, {})", requestCode, resultCode, data);
        boolean activityResult = false;
        for (ActivityLifecycleListener listener : listeners) {
            activityResult |= listener.onActivityResult(requestCode, resultCode, data);
        }
        if (!activityResult) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is handed to the view and the superclass is not called, so the default
        // finish on back does not happen here.
        log.debug("onBackPressed()");
        view.onBackButtonPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("onCreate()");
        super.onCreate(savedInstanceState);
        view = getView();
        FrameLayout layout = new FrameLayout(this);
        layout.addView(view);
        for (ActivityLifecycleListener listener : listeners) {
            listener.onCreate();
        }

        Application app = getApplication();

        long needTime = getSplashDelay();

        // The delay applies only under NativeAndroidApplication, because that class supplies the
        // start time.
        if (app instanceof NativeAndroidApplication && needTime > 0) {
            long startTime = ((NativeAndroidApplication) app).getStartTime();
            long leftTime = calculateSplashDelayLeftTime(startTime, needTime);
            if (leftTime > 0) {
                // The Handler is bound to the main thread's looper. Returning here skips the
                // immediate setContentView below, and the layout is set once the remaining time
                // has passed.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setContentView(layout);
                    }
                }, leftTime);
                return;
            }
        }

        setContentView(layout);

    }

    @Override
    protected void onDestroy() {
        log.debug("onDestroy()");
        view.stop();
        super.onDestroy();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onDestroy();
        }
        // The process exits after the listeners have been notified, so nothing after onDestroy
        // runs in this process.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        log.debug("onPause()");
        // The view is paused before the superclass and unpaused after it, mirroring the order used
        // in onResume.
        view.pause();
        super.onPause();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    protected void onResume() {
        log.debug("onResume()");
        super.onResume();
        view.unpause();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    protected void onStart() {
        log.debug("onStart()");
        super.onStart();
        view.resume();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    protected void onStop() {
        log.debug("onStop()");
        view.suspend();
        super.onStop();
        for (ActivityLifecycleListener listener : listeners) {
            listener.onStop();
        }
    }
}
