/*
 * Connects Firebase Cloud Messaging to the notifications API: it obtains a registration token and
 * forwards messages and tokens to the HelpShift and AppsFlyer receivers.
 * registerForRemoteNotifications resolves the Firebase app through getFirebaseApp and asks
 * FirebaseMessaging for a token. It reports through a wrapping listener that always hands the
 * token to HelpShift first. If the token request fails while Play services are available, it waits
 * instead for the TOKEN_ID_INTENT_FILTER broadcast that FirebaseRemoteMessagingService.onNewToken
 * sends. The static helpers are shared with that service, which calls them from its own callbacks.
 */
package com.ellelin.mobile.api.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.helpshift.FcmReceiver;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

public final class FcmNotificationsApi extends AbstractNotificationsApi {

    private static final Log LOG = AndroidLog.forClass(FcmNotificationsApi.class);

    public FcmNotificationsApi(String applicationId) {
        super(applicationId);
    }

    /**
     * The flag is static on the service, so it covers every instance in the process. It only stops
     * local notifications; HelpShift routing happens before it is checked.
     */
    @Override
    public void muteReceiver(final boolean muted) {
        FirebaseRemoteMessagingService.muteReceiver(muted);
    }

    /**
     * Asks FirebaseApp.getInstance for an app and, if that throws, falls back to
     * FirebaseApp.initializeApp with the context and FirebaseOptions.fromResource(context); callers
     * treat null as Firebase being unavailable.
     */
    static FirebaseApp getFirebaseApp(Context context) {
        FirebaseApp app = null;
        try {
            app = FirebaseApp.getInstance();
        } catch (Exception e) {
            app = FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
        }
        return app;
    }

    /**
     * Returns true only when origin is exactly "helpshift", which tells onMessageReceived the
     * message is consumed and must not become a local notification; a missing or different origin
     * sends nothing and returns false.
     */
    static boolean sendDataToHelpShift(Context context, Map<String, String> data) {
        boolean result = false;
        String value = data.get("origin");
        if (value != null && value.equals("helpshift")) {
            try {
                Class clazz = Class.forName(FcmReceiver.class.getName());
                // Set before the broadcast, so the message counts as handled once the class lookup
                // succeeds, even though delivery is asynchronous.
                result = true;
                if (clazz != null) {
                    // Copied into a HashMap because Bundle.putSerializable needs a Serializable
                    // value, and the Map interface is not one; the origin entry is included.
                    HashMap<String, String> hsPayloadMap = new HashMap<>(data);
                    // Reading a static field makes sure the receiver class is initialized.
                    int receiverField = FcmReceiver.a;
                    Intent intent = new Intent(context.getApplicationContext(), FcmReceiver.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MESSAGE", hsPayloadMap);
                    intent.putExtras(bundle);
                    context.sendBroadcast(intent);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the token under the "TOKEN" extra as an explicit intent to FcmReceiver; used both by
     * registration here and by onNewToken.
     */
    static void sendTokenToHelpShift(Context context, String token) {
        try {
            Class clazz = Class.forName(FcmReceiver.class.getName());
            if (clazz != null) {
                // Reading a static field makes sure the receiver class is initialized.
                int receiverField = FcmReceiver.a;
                Intent intent = new Intent(context.getApplicationContext(), FcmReceiver.class);
                Bundle bundle = new Bundle();
                bundle.putString("TOKEN", token);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delivery as sendTokenToHelpShift, but to the AppsFlyer FcmReceiver;
     * registerForRemoteNotifications does not call it, so tokens obtained there reach only
     * HelpShift.
     */
    static void sendTokenToAppsFlyer(Context context, String token) {
        try {
            Class clazz = Class.forName("com.ellelin.mobile.api.appsflyer.FcmReceiver");
            if (clazz != null) {
                // Reading a static field makes sure the receiver class is initialized.
                int receiverField = com.ellelin.mobile.api.appsflyer.FcmReceiver.a;
                Intent intent = new Intent(context.getApplicationContext(),
                        com.ellelin.mobile.api.appsflyer.FcmReceiver.class);
                Bundle bundle = new Bundle();
                bundle.putString("TOKEN", token);
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void registerForRemoteNotifications(final RemoteRegistrationListener listener) {
        // Wraps the caller's listener so that HelpShift receives the token before the caller, on
        // both the direct path and the broadcast fallback.
        final RemoteRegistrationListener innerListener = new RemoteRegistrationListener() {
            @Override
            public void onSuccess(String token) {
                sendTokenToHelpShift(context, token);
                listener.onSuccess(token);
            }

            @Override
            public void onFail(NotificationsError error, String details) {
                listener.onFail(error, details);
            }
        };
        // With no Firebase app, nothing is requested and neither listener callback runs.
        FirebaseApp firebaseApp = getFirebaseApp(context);
        if (firebaseApp != null) {
            try {
                Task<String> task = FirebaseMessaging.getInstance().getToken();
                task.addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (task.isSuccessful()) {
                            String instanceIdToken = task.getResult();
                            innerListener.onSuccess(instanceIdToken);
                            return;
                        }

                        // A failure is blamed on Play services only when they are unavailable; any
                        // non-SUCCESS status yields PUSH_SERVICES_UNAVAILABLE with that numeric
                        // code appended to the details.
                        int gpsStatus = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
                        if (gpsStatus != ConnectionResult.SUCCESS) {
                            innerListener.onFail(NotificationsError.PUSH_SERVICES_UNAVAILABLE, "Push services unavailable. GPS error code: " + gpsStatus);
                            return;
                        }

                        LOG.debug("Fetching FCM registration token failed", task.getException());

                        // With Play services present, the failure is treated as transient: this
                        // receiver waits for the token that onNewToken broadcasts under
                        // "TOKEN_ID", and a missing or empty value becomes REGISTRATION_ERROR.
                        BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // One broadcast answers this registration attempt.
                                FcmNotificationsApi.this.context.unregisterReceiver(this);
                                String tokenId =  intent.getExtras().getString("TOKEN_ID");
                                if(tokenId == null || tokenId.isEmpty()) {
                                    innerListener.onFail(NotificationsError.REGISTRATION_ERROR, "FirebaseMessaging Token is null or empty");
                                } else {
                                    innerListener.onSuccess(tokenId);
                                }
                            }
                        };
                        // Registered on the API object's context, not the receiver's, and not
                        // exported, so other apps cannot deliver to it.
                        ContextCompat.registerReceiver(FcmNotificationsApi.this.context,
                                                                   tokenReceiver,
                                                                   new IntentFilter("TOKEN_ID_INTENT_FILTER"),
                                                                   ContextCompat.RECEIVER_NOT_EXPORTED);
                    }
                });

            } catch (Exception e) {
                // Only exceptions thrown while starting the request land here; a null exception
                // message is passed on as the details.
                innerListener.onFail(NotificationsError.REGISTRATION_ERROR, e.getMessage());
            }
        }
    }
}
