/*
 * Stand-in for the Usercentrics consent SDK's consent banner (see Usercentrics.java).
 */
package com.usercentrics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows no form: the answer comes on the main thread as the choice of a user who takes each
 * layer's main button. On the first layer that is accepting all; on the second it is saving the
 * choices as shown, where what had no decision yet is off. dismiss closes the form before the
 * user answers, and no answer comes.
 */
public class UsercentricsBanner {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable answer;

    public UsercentricsBanner(Context context, BannerSettings settings) {
    }

    public void showFirstLayer(Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        show(true, callback);
    }

    public void showSecondLayer(Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        show(false, callback);
    }

    public synchronized void dismiss() {
        if (answer != null) {
            handler.removeCallbacks(answer);
            answer = null;
        }
    }

    private synchronized void show(final boolean acceptAll, final Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        answer = () -> {
            synchronized (this) {
                answer = null;
            }
            List<UsercentricsServiceConsent> consents = Usercentrics.getInstance().saveDecisions(acceptAll);
            callback.invoke(new UsercentricsConsentUserResponse(
                    acceptAll ? UsercentricsUserInteraction.ACCEPT_ALL : UsercentricsUserInteraction.GRANULAR, consents));
        };
        handler.post(answer);
    }
}
