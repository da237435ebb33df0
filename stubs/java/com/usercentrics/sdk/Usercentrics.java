/*
 * Stand-in for the Usercentrics consent SDK (its library is not served from Maven Central, and it
 * works only with Usercentrics' servers). See UsercentricsSDK for what it keeps and where its
 * settings come from. Callbacks come on the main thread, as the SDK's do.
 */
package com.usercentrics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.usercentrics.sdk.errors.UsercentricsError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Usercentrics {
    private static UsercentricsSDK instance;

    private Usercentrics() {
    }

    public static synchronized void initialize(Context context, UsercentricsOptions options) {
        instance = new UsercentricsSDK(context.getApplicationContext(), options);
    }

    public static synchronized UsercentricsSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Usercentrics was not initialized");
        }
        return instance;
    }

    /**
     * Loads the settings the options name and answers with the ready status, or with the error
     * when they can't be had.
     */
    public static void isReady(final Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                               final Function1<? super UsercentricsError, Unit> onFailure) {
        final UsercentricsSDK sdk = getInstance();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sdk.answer(onSuccess, onFailure);
            }
        });
    }
}
