package com.ellelin.mobile.api;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Map;

import org.json.JSONObject;

/**
 * A local notification the game scheduled. schedule sets an alarm for its time (milliseconds since
 * the epoch); when it is due, AndroidNotificationReceiver shows it. create builds the Notification
 * that the receiver and the push service post.
 */
public final class AndroidNotification {

    static final String CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
    private static final String CHANNEL_NAME = "NOTIFICATION_CHANNEL";

    private final int uid;
    private final long time;
    private final String title;
    private final String message;
    private final String icon;
    private final Map<String, String> userInfo;

    public AndroidNotification(int uid, long time, String title, String message, String icon, Map<String, String> userInfo) {
        this.uid = uid;
        this.time = time;
        this.title = title;
        this.message = message;
        this.icon = icon;
        this.userInfo = userInfo;
    }

    public int getUid() {
        return uid;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    /**
     * A later schedule of the same uid replaces the alarm, since the intent is matched by uid.
     */
    public void schedule(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent(context));
    }

    public void cancel(Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    private PendingIntent alarmIntent(Context context) {
        final Intent intent = new Intent(context, AndroidNotificationReceiver.class);
        intent.putExtra(AndroidNotificationReceiver.EXTRA_UID, uid);
        intent.putExtra(AndroidNotificationReceiver.EXTRA_TIME, time);
        intent.putExtra(AndroidNotificationReceiver.EXTRA_TITLE, title);
        intent.putExtra(AndroidNotificationReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(AndroidNotificationReceiver.EXTRA_ICON, icon);
        if (userInfo != null) {
            intent.putExtra(AndroidNotificationReceiver.EXTRA_USER_INFO, new JSONObject(userInfo).toString());
        }
        return PendingIntent.getBroadcast(context, uid, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds a notification on the given channel, or on the game's channel when channelId is null;
     * the channel is created first if it does not exist. The small icon is the drawable or mipmap
     * named smallIcon, else metaIconRes, else autoIconRes; largeIcon names an optional large icon.
     * A non-empty buttonText adds a button that opens the same intent as the notification.
     */
    public static Notification create(Context context,
                                      int id,
                                      int metaIconRes,
                                      int autoIconRes,
                                      String smallIcon,
                                      String largeIcon,
                                      String buttonText,
                                      String title,
                                      String text,
                                      PendingIntent intent,
                                      long when,
                                      String channelId) {
        final String channel = channelId != null ? channelId : CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager.getNotificationChannel(channel) == null) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(channel, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }

        int iconRes = resourceId(context, smallIcon);
        if (iconRes == 0) {
            iconRes = metaIconRes != 0 ? metaIconRes : autoIconRes;
        }

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setWhen(when)
                .setShowWhen(true)
                .setAutoCancel(true);

        final int largeIconRes = resourceId(context, largeIcon);
        if (largeIconRes != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes));
        }
        if (buttonText != null && !buttonText.isEmpty()) {
            builder.addAction(0, buttonText, intent);
        }
        return builder.build();
    }

    private static int resourceId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        final int drawable = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return drawable != 0 ? drawable : context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
