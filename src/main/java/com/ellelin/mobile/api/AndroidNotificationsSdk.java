/*
 * Obtains a Firebase Cloud Messaging registration token for the notifications SDK and reports it
 * through a RemoteRegistrationListener. registerForRemoteNotifications first makes sure a
 * FirebaseApp exists, then requests the token asynchronously. If the request fails, it waits for a
 * broadcast that carries the token instead. Every success is also forwarded to the HelpShift
 * receiver before the caller is told. The static helpers send tokens or message data to receiver
 * classes found by name through explicit broadcasts, and muteReceiver delegates to
 * FirebaseRemoteMessagingService.
 */
package com.ellelin.mobile.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

/**
 * Notifications SDK backed by Firebase messaging. It also forwards tokens and messages to the
 * receiver class "com.ellelin.mobile.helpshift.FcmReceiver" when that class is present.
 */
public final class AndroidNotificationsSdk extends AbstractNotificationsSdk {

    private static final Log LOG = AndroidLog.forClass(AndroidNotificationsSdk.class);

    /**
     * The default icon is passed straight to the superclass.
     */
    public AndroidNotificationsSdk(String defaultIcon) {
        super(defaultIcon);
    }

    /**
     * FirebaseApp.getInstance throws when the default app has not been initialized. Catching that
     * exception leads to initializing the app from the options in the context's resources.
     */
    static FirebaseApp getFirebaseApp(Context context)
    {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (Exception e) {
            app = FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
        }

        return app;
    }

    /**
     * Returns true only when the "origin" entry equals "helpshift" and the receiver class can be
     * loaded. Any other origin, a missing origin or a missing class returns false.
     */
    static boolean sendDataToHelpShift(Context context, Map<String, String> messageData) {
        String senderId = messageData.get("origin");
        if (senderId == null || !senderId.equals("helpshift")) {
            return false;
        }

        try {
            // The data is copied into a HashMap because putSerializable needs a Serializable, and
            // the incoming map's own type guarantees nothing.
            final Map<String, String> messageDataCopy = new HashMap<>(messageData);
            // Looking the class up by name means there is no compile-time dependency on the
            // receiver. When the class is absent, the method prints the trace and reports false.
            Class<?> helpshiftReceiver = Class.forName("com.ellelin.mobile.helpshift.FcmReceiver");
            Intent intent = new Intent(context.getApplicationContext(), helpshiftReceiver);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MESSAGE", (Serializable) messageDataCopy);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * The token goes to the same receiver under the "TOKEN" key. A missing class only prints the
     * trace, and the caller gets no signal.
     */
    static void sendTokenToHelpShift(Context context, String token) {
        try {
            Class<?> helpshiftReceiver = Class.forName("com.ellelin.mobile.helpshift.FcmReceiver");
            Intent intent = new Intent(context.getApplicationContext(), helpshiftReceiver);
            Bundle bundle = new Bundle();
            bundle.putString("TOKEN", token);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delivery as sendTokenToHelpShift, to the AppsFlyer receiver, looked up by name.
     */
    static void sendTokenToAppsFlyer(Context context, String token) {
        try {
            Class<?> appsFlyerReceiver = Class.forName("com.ellelin.mobile.api.appsflyer.FcmReceiver");
            Intent intent = new Intent(context.getApplicationContext(), appsFlyerReceiver);
            Bundle bundle = new Bundle();
            bundle.putString("TOKEN", token);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void muteReceiver(boolean mute) {
        // Muting is delegated to the static state of FirebaseRemoteMessagingService.
        FirebaseRemoteMessagingService.muteReceiver(mute);
    }

    @Override
    protected void registerForRemoteNotifications(final RemoteRegistrationListener listener) {

        // Both the task path and the broadcast fallback report through this wrapper, so every
        // success reaches the HelpShift receiver before the caller's listener.
        final RemoteRegistrationListener innerListener = new RemoteRegistrationListener() {
            @Override
            public void onFail(String data) {
                listener.onFail(data);
            }

            @Override
            public void onSuccess(String data) {
                AndroidNotificationsSdk.sendTokenToHelpShift(context, data);
                listener.onSuccess(data);
            }
        };

        // When no FirebaseApp is obtained, neither callback fires.
        if (AndroidNotificationsSdk.getFirebaseApp(context) != null) {
            try {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // When the token request fails, the method does not fail at once. It
                        // registers a receiver and waits for a broadcast on
                        // "TOKEN_ID_INTENT_FILTER" to supply the token.
                        if (!task.isSuccessful()) {
                            LOG.debug("Fetching FCM registration token failed", task.getException());
                            BroadcastReceiver futureReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    // One broadcast answers this registration attempt.
                                    AndroidNotificationsSdk.this.context.unregisterReceiver(this);
                                    Bundle bundle = intent.getExtras();
                                    String token = bundle.getString("TOKEN_ID");
                                    // A missing or empty "TOKEN_ID" extra counts as a failure.
                                    if (token == null || token.isEmpty()) {
                                        innerListener.onFail("FirebaseMessaging Token is null or empty");
                                    } else {
                                        innerListener.onSuccess(token);
                                    }
                                }
                            };
                            // The flagged overload with RECEIVER_NOT_EXPORTED exists only from API
                            // 33 (TIRAMISU). Older versions go through ContextCompat, which keeps the
                            // receiver not exported with the app's own signature permission.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                context.registerReceiver(futureReceiver, new IntentFilter("TOKEN_ID_INTENT_FILTER"), Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                ContextCompat.registerReceiver(context, futureReceiver, new IntentFilter("TOKEN_ID_INTENT_FILTER"), ContextCompat.RECEIVER_NOT_EXPORTED);
                            }

                            // The return keeps the failed task's getResult from being read,
                            // because Task.getResult throws for an unsuccessful task.
                            return;
                        }
                        String token = task.getResult();
                        innerListener.onSuccess(token);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the request, rather than inside the task, go to
                // onFail with the exception's message, which may be null.
                innerListener.onFail(e.getMessage());
            }
        }
    }
}
