/*
 * Rebuilds the notification from the extras that AndroidNotification.alarmIntent put on the
 * broadcast, and posts it under its uid.
 */
package com.ellelin.mobile.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a local notification when its alarm, set by AndroidNotification.schedule, is due. Tapping
 * it opens the game with the notification's user info, as a push notification does.
 */
public class AndroidNotificationReceiver extends BroadcastReceiver {

    /**
     * These keys must match the ones alarmIntent writes; a key that does not match reads back as a
     * default or null.
     */
    static final String EXTRA_UID = "uid";
    static final String EXTRA_TIME = "time";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_ICON = "icon";
    static final String EXTRA_USER_INFO = "user_info";

    @Override
    public void onReceive(Context context, Intent intent) {
        final int uid = intent.getIntExtra(EXTRA_UID, 0);

        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This extra is present only when the notification was scheduled with a non-null user info
        // map, and it holds JSON text.
        if (intent.hasExtra(EXTRA_USER_INFO)) {
            launchIntent.putExtra("notification-user-info", intent.getStringExtra(EXTRA_USER_INFO));
        }
        // The uid is the request code, so each notification gets its own PendingIntent, and a
        // repeated uid updates the earlier intent's extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, uid, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The launcher mipmap is the last fallback for the small icon, since metaIconRes is passed
        // as 0 below.
        final int autoIconId = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the uid replaces any shown notification with the same uid; if the time
        // extra is missing, the current time is used.
        notificationManager.notify(uid, AndroidNotification.create(context,
                uid,
                0,
                autoIconId,
                intent.getStringExtra(EXTRA_ICON),
                null,
                null,
                intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_MESSAGE),
                pendingIntent,
                intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis()),
                null));
    }
}
