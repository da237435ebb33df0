package com.ellelin.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ellelin.mobile.android.BuildConfig;

/**
 * Developer toasts. Each level shows only when its BuildConfig flag is on and a context is set;
 * the toast is posted to the UI thread, whichever thread asks.
 */
public class Toaster {
    public enum ToastLevel {
        long_operation(BuildConfig.toastLongOperation),
        gc(BuildConfig.toastGc),
        io_read(BuildConfig.toastIoRead),
        io_write(BuildConfig.toastIoWrite);

        private final boolean enabled;

        ToastLevel(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private final Context context;

    public Toaster(Context context) {
        this.context = context;
    }

    public void toast(ToastLevel level, final String message) {
        if (context == null || !level.enabled) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
