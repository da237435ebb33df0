/*
 * Handles Firebase Cloud Messaging callbacks and turns data messages into local notifications that
 * open the launch activity. onMessageReceived first lets AndroidNotificationsSdk.sendDataToHelpShift
 * claim the message, then drops uninstall-tracking and muted traffic. It then reads this service's
 * manifest meta-data, validates title, text and message id, and calls scheduleNotification.
 * onNewToken passes a new token to the HelpShift and AppsFlyer receivers and to the broadcast that
 * AndroidNotificationsSdk waits on after a failed token request.
 */
package com.ellelin.mobile.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.google.firebase.FirebaseApp;

public class FirebaseRemoteMessagingService extends FirebaseMessagingService {

    private static final Log LOG = AndroidLog.forClass(FirebaseRemoteMessagingService.class);

    /**
     * Static and not persisted, so it starts false in every new process until muteReceiver is
     * called.
     */
    private static boolean muted = false;
    public static void muteReceiver(final boolean muted) {
        FirebaseRemoteMessagingService.muted = muted;
    }

    private boolean notEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    /**
     * The title and text reach AndroidNotification.create in that order. A ClassNotFoundException
     * while resolving the launch activity propagates to onMessageReceived, which logs it.
     */
    private void scheduleNotification(Context context, Bundle receiverMeta, String titleStr, String bodyStr, String notificationId, String iconRes, String largeIconRes, String btnTitle, Map<String, String> extra) throws ClassNotFoundException {

        // Serves as both notification id and pending-intent request code, so a repeated message id
        // replaces the earlier notification rather than adding one; for example, the id "a" hashes
        // to 97 every time. Distinct ids with equal hashes also replace each other.
        int notifId = notificationId.hashCode();
        LOG.debug("Notification: Creating pending intent.");
        Intent notificationIntent = new Intent(context, Class.forName(Utils.getLaunchActivityClassName(context)));
        // Every payload key except title and text reaches the launched activity as one JSON string
        // under "notification-user-info".
        if (extra != null && !extra.isEmpty()) {
            JSONObject extraJson = new JSONObject(extra);
            notificationIntent.putExtra("notification-user-info", extraJson.toString());
        }

        // FLAG_UPDATE_CURRENT makes a replacement with the same request code carry the new extras;
        // recent Android versions require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                notifId,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        // getIdentifier yields 0 when there is no ic_launcher mipmap, and Bundle.getInt likewise
        // yields 0 when the ICON_RESOURCE_ID meta-data is absent.
        int autoIconId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());

        LOG.debug("Notification: Creating notification.");
        Notification localNotif = AndroidNotification.create(context,
                                                     notifId,
                                                     receiverMeta.getInt("com.ellelin.mobile.android.ICON_RESOURCE_ID"),
                                                     autoIconId,
                                                     iconRes,
                                                     largeIconRes,
                                                     btnTitle,
                                                     titleStr,
                                                     bodyStr,
                                                     pendingIntent,
                                                     System.currentTimeMillis(),
                                                     null);
        // An update posted under the same id does not sound or vibrate again.
        localNotif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationMgr.notify(notifId, localNotif);
        LOG.debug("Notification: NotificationService invoked.");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        final String messageId = message.getMessageId();

        Map<String, String> data = message.getData();


        // HelpShift gets the first claim, ahead of the mute check, so its messages still arrive
        // while muted.
        if (AndroidNotificationsSdk.sendDataToHelpShift(getApplicationContext(), data))
            return;


        // Messages carrying this key are dropped without a notification or log line.
        if (message.getData().containsKey("af-uinstall-tracking"))
            return;

        LOG.debug("Notification: FirebaseRemoteMessagingService onMessageReceived message: " + messageId);
        if (muted)
            return;

        Context context = getApplicationContext();
        ComponentName componentName = new ComponentName(context, FirebaseRemoteMessagingService.class);
        PackageManager packageManager = context.getPackageManager();
        Bundle receiverMeta;
        try {
            // Icon settings come from this service's manifest meta-data; if the component cannot
            // be resolved, the message is dropped.
            ServiceInfo ai = packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            receiverMeta = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The stored user id is only logged, not used to filter messages.
        final String userId = preferences.getString("USER", null);

        LOG.debug("Notification: Firebase messageId: " + message.getMessageId());
        LOG.debug("Notification: Firebase current user id: " + userId);
        LOG.debug("Notification: receiverMeta is null: " + Boolean.toString(receiverMeta == null));

        String title = data.get("title");
        String body = data.get("text");
        String largeIcon = data.get("bigLayoutId");
        String icon = data.get("smallLayoutId");
        String btnTitle = data.get("buttonText");

        // Icon keys and buttonText are copied here as well as passed as arguments, so they appear
        // both in the notification and in the JSON.
        Map<String, String> extra = new HashMap<>();
        Set<Map.Entry<String, String>> entries = data.entrySet();
        for (Iterator<Map.Entry<String, String>> it = entries.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();

            if (key.equals("title") || key.equals("text"))
                continue;

            extra.put(key, entry.getValue());
        }

        // All four conditions must hold; an empty title, empty text or missing id skips the
        // notification and reaches the same error log as missing meta-data.
        final boolean validNotification = receiverMeta != null
                && notEmpty(title)
                && notEmpty(body)
                && notEmpty(messageId);

        if (validNotification) {
            LOG.debug("Notification: Push notification validated successfully.");
            try {
                scheduleNotification(context,
                        receiverMeta,
                        title,
                        body,
                        messageId,
                        icon,
                        largeIcon,
                        btnTitle,
                        extra);
            } catch (Exception e) {
                // Any failure while building or posting is only logged, so one bad message leaves
                // the service running.
                LOG.error(e.toString());
            }
        } else {
            LOG.error("receiverMeta is null");
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Both receivers get the token before the Firebase app check, so they hear of it even when
        // getFirebaseApp returns null.
        AndroidNotificationsSdk.sendTokenToHelpShift(getApplicationContext(),token);
        AndroidNotificationsSdk.sendTokenToAppsFlyer(getApplicationContext(),token);
        Context context = getApplicationContext();
        FirebaseApp firebaseApp = AndroidNotificationsSdk.getFirebaseApp(context);
        LOG.debug("Notification: Has FirebaseApp in FirebaseIdService: " + Boolean.toString(firebaseApp != null));
        if (firebaseApp != null) {
            LOG.debug("Notification: Firebase onNewToken: " + token);
            // This broadcast is what completes the fallback receiver in
            // AndroidNotificationsSdk.registerForRemoteNotifications, which reads the "TOKEN_ID"
            // extra.
            Intent intent = new Intent("TOKEN_ID_INTENT_FILTER");
            intent.putExtra("TOKEN_ID", token);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
