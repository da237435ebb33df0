package com.ellelin.mobile.api.billing;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.ellelin.mobile.utils.RenderingThreadRunner;

/**
 * Runs a failed billing request again when the failure may pass (the service disconnected or
 * unavailable, or a passing error), after a delay that grows with each repeat. At most
 * MAX_REPEATS repeats follow one another; a failure more than QUIET_PERIOD_MS after the last
 * repeat starts a new count.
 */
final class RequestRepeater {

    static final int MAX_REPEATS = 3;
    static final long DELAY_MS = 1000;
    static final long QUIET_PERIOD_MS = 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RenderingThreadRunner glThread = new RenderingThreadRunner();
    private int repeats = 0;
    private long lastRepeatTime = 0;

    /**
     * Returns true when the task was scheduled again (on the GL thread, like the billing
     * callbacks); the caller then reports nothing. Returns false when the caller must report
     * the failure.
     */
    synchronized boolean repeatIfPossible(@NonNull BillingResult result, @NonNull final Runnable task) {
        int code = result.getResponseCode();
        if (code != BillingResponseCode.SERVICE_DISCONNECTED
                && code != BillingResponseCode.SERVICE_UNAVAILABLE
                && code != BillingResponseCode.ERROR) {
            return false;
        }

        long now = SystemClock.elapsedRealtime();
        if (now - lastRepeatTime > QUIET_PERIOD_MS) {
            repeats = 0;
        }
        if (repeats >= MAX_REPEATS) {
            return false;
        }
        repeats++;
        lastRepeatTime = now;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                glThread.run(task);
            }
        }, DELAY_MS * repeats);
        return true;
    }
}
