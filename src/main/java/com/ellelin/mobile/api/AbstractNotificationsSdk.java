/*
 * Keeps a uid-keyed set of local notifications in memory and in a private SharedPreferences store,
 * schedules and cancels them, and answers queries about them. When first built it loads the stored
 * set, moving entries out of the older AndroidPreferences store once and recording that the move
 * is done. On Android 13 and later, local and remote registration first needs the
 * POST_NOTIFICATIONS permission, so waiting listeners are kept until the permission result comes
 * back. A payload from a launching or new intent is held until the native app has started and a
 * start listener is set, then handed over once.
 */
package com.ellelin.mobile.api;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleKt;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.AndroidPreferences;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.android.NativeApp;
import com.ellelin.mobile.android.NativeAppListener;
import com.ellelin.mobile.android.NewIntentListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

abstract class AbstractNotificationsSdk
        implements ActivityLifecycleListener, NotificationsProtocol, NativeAppListener, NewIntentListener {
    protected static final Log LOG = AndroidLog.forClass(AndroidNotificationsSdk.class);

    /**
     * Static, so the channel check in onCreate runs once per process even if several instances are
     * created.
     */
    private static boolean isInitialized = false;

    /**
     * Field delimiter in the stored form uid;;;time;;;icon;;;title;;;message with an optional
     * fifth separator and JSON user info.
     */
    private static final String SEPARATOR = ";;;";
    private static final String NOTIFICATION_PARSING_VERSION = "1";
    private static final String SHARED_PREFS_NAME = "plugin_notifications";
    private static final String KEY_HAS_MIGRATED_FROM_OLD_PREFS = "has_migrated_from_old_prefs";
    private static final String KEY_NOTIFICATION_PREFIX = "NOTIFICATION_";
    /**
     * Written during the move from the old store so later readers can tell which stored format the
     * entries use.
     */
    private static final String KEY_NOTIFICATION_PARSING_VERSION = "notification_parsing_version";

    /**
     * onRequestPermissionsResult handles a result only when it carries this code.
     */
    protected static final int POST_NOTIFICATIONS_REQUEST_CODE = 1900;

    protected final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();

    /**
     * Used when a notification is scheduled with a null icon.
     */
    private final String defaultIcon;
    /**
     * Older store that is read only until the move out of it has been recorded in
     * sharedPreferences.
     */
    private final AndroidPreferences oldPrefs;
    private final SharedPreferences sharedPreferences;
    private final NotificationManager notificationManager;
    private final NotificationSettings notificationSettings;

    /**
     * In-memory copy of the stored entries; schedule and both cancel methods keep it and the prefs
     * keys in step, and every query reads only this map.
     */
    private final Map<Integer, AndroidNotification> notifications = new HashMap<>();

    private boolean isNativeAppStarted = false;
    private NotificationAppStartListener appStartListener = null;
    /**
     * Payload from a notification intent that is waiting for delivery; it is set to null once it
     * has been delivered.
     */
    private byte[] notificationData = null;

    /**
     * Listeners waiting for the permission result; a HashSet queues the same listener only once.
     */
    private final Set<LocalRegistrationListener> localRegistrationListeners = new HashSet<>();
    private final Set<RemoteRegistrationListener> remoteRegistrationListeners = new HashSet<>();

    protected final BaseActivity context = AndroidModules.ContextProvider.getContext();

    /**
     * Listener registration comes first, and the stored notifications are loaded here, so the
     * query methods see the stored set as soon as construction ends.
     */
    AbstractNotificationsSdk(final String defaultIcon) {
        context.addListener(this);
        context.addNewIntentListener(this);

        oldPrefs = new AndroidPreferences(context);
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

        this.defaultIcon = defaultIcon;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationSettings = new NotificationSettings(context, notificationManager);

        NativeApp.addNativeAppListener(this);

        loadLocalNotificationsFromPrefs();
        removeOldHandleKeys();
    }

    @Override
    public void onCreate() {
        if (isInitialized) {
            return;
        } else {
            isInitialized = true;
        }
        // Channels only exist from API 26, so older versions return early.
        createNotificationsChannel();
    }

    private void createNotificationsChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        final String channelId = "NOTIFICATION_CHANNEL_ID";
        final NotificationChannel channel = notificationManager.getNotificationChannel(channelId);

        // getNotificationChannel returns null when no channel has that id, so an existing channel
        // is left as it is.
        if (channel == null) {
            final CharSequence name = "NOTIFICATION_CHANNEL";
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onNativeAppStarted() {
        isNativeAppStarted = true;
        // The start is a one-time event, so the listener removes itself before it tries to deliver
        // any payload that is waiting.
        NativeApp.removeNativeAppListener(this);
        sendNotificationData();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        handleIntent(intent);
    }

    @Override
    public void onStart() {
        handleIntent(context.getIntent());
    }

    /**
     * The extra is removed after delivery so that a later onStart, which reads the same activity
     * intent again, does not send the payload a second time; getBytes uses the platform default
     * charset.
     */
    private void handleIntent(final Intent intent) {
        if (intent != null && intent.hasExtra("notification-user-info")) {
            final String data = intent.getStringExtra("notification-user-info");
            notificationData = data.getBytes();
            sendNotificationData();
            intent.removeExtra("notification-user-info");
        }
    }

    private void loadLocalNotificationsFromPrefs() {
        notifications.clear();

        // Once the move has been recorded, only keys with the NOTIFICATION_ prefix and String
        // values are read; entries that fail to parse are skipped.
        if (sharedPreferences.getBoolean(KEY_HAS_MIGRATED_FROM_OLD_PREFS, false)) {
            final Map<String, ?> all = sharedPreferences.getAll();
            for (String key : all.keySet()) {
                final Object obj = all.get(key);
                if (key.startsWith(KEY_NOTIFICATION_PREFIX) && obj instanceof String) {
                    final AndroidNotification notification = parseNotificationFromString((String) obj);
                    if (notification != null) {
                        notifications.put(notification.getUid(), notification);
                    }
                }
            }
        } else {
            // Old keys are filtered to notification entries and then parsed; the map is keyed by
            // the old prefs key, so two old keys can hold the same uid.
            final Set<String> notificationKeys = readNotificationKeysFromOldPrefs();
            final Map<String, AndroidNotification> oldNotifications = readNotificationsFromOldPrefs(notificationKeys);

            // Remove values from oldPrefs
            final SharedPreferences.Editor oldEditor = oldPrefs.getPreferences().edit();
            for (String key : oldNotifications.keySet()) {
                oldEditor.remove(key);
            }
            oldEditor.commit();

            // Need to choose the latest notification from both
            for (AndroidNotification notification : oldNotifications.values()) {
                final AndroidNotification newNotification = notifications.get(notification.getUid());
                if (newNotification == null) {
                    notifications.put(notification.getUid(), notification);
                } else if (newNotification.getTime() > notification.getTime()) {
                    notification.cancel(context);
                } else if (newNotification.getTime() < notification.getTime()) {
                    notifications.put(notification.getUid(), notification);
                    newNotification.cancel(context);
                }
            }

            // Save merged result to new prefs
            final SharedPreferences.Editor newEditor = sharedPreferences.edit();
            for (int oldUid : notifications.keySet()) {
                final AndroidNotification notification = notifications.get(oldUid);
                final String notificationKey = KEY_NOTIFICATION_PREFIX + notification.getUid();
                final String notificationValue = notificationToString(notification);
                newEditor.putString(notificationKey, notificationValue);
            }
            // The flag goes in the same apply as the merged entries, so the next load takes the
            // first branch and never reads the old store again.
            newEditor.putBoolean(KEY_HAS_MIGRATED_FROM_OLD_PREFS, true);
            newEditor.putString(KEY_NOTIFICATION_PARSING_VERSION, NOTIFICATION_PARSING_VERSION);
            newEditor.apply();
        }
    }

    /**
     * Example: uid 7, time 5000, icon "ic", title "Hi", message "Yo" with no user info gives
     * "7;;;5000;;;ic;;;Hi;;;Yo"; a null text field is appended as the text "null" and read back as
     * that text.
     */
    private String notificationToString(final AndroidNotification notification) {
        if (notification == null) {
            return null;
        }
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(notification.getUid());

        stringBuilder.append(SEPARATOR);
        stringBuilder.append(notification.getTime());

        stringBuilder.append(SEPARATOR);
        stringBuilder.append(notification.getIcon());

        stringBuilder.append(SEPARATOR);
        stringBuilder.append(notification.getTitle());

        stringBuilder.append(SEPARATOR);
        stringBuilder.append(notification.getMessage());

        // User info is written only when present, so parsing takes a sixth field to mean that user
        // info exists.
        if (notification.getUserInfo() != null) {
            stringBuilder.append(SEPARATOR);
            stringBuilder.append(new JSONObject(notification.getUserInfo()));
        }

        return stringBuilder.toString();
    }

    private AndroidNotification parseNotificationFromString(final String str) {
        if (str == null) {
            return null;
        }

        try {
            // A limit of -1 keeps trailing empty fields, so an empty message still gives five
            // elements and does not go out of bounds.
            final String[] array = str.split(SEPARATOR, -1);

            // Missing fields, a bad number, invalid JSON or a non-string JSON value all throw, and
            // the catch turns any of them into null so the caller skips the entry.
            final int uid = Integer.parseInt(array[0]);
            final long time = Long.parseLong(array[1]);
            final String icon = array[2];
            final String title = array[3];
            final String message = array[4];

            final Map<String, String> userInfo;
            if (array.length > 5 && array[5] != null) {
                userInfo = new HashMap<>();
                final JSONObject object = new JSONObject(array[5]);
                final Iterator<String> iterator = object.keys();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    userInfo.put(key, (String) object.get(key));
                }
            } else {
                userInfo = null;
            }

            return new AndroidNotification(uid, time, title, message, icon, userInfo);
        } catch (final Throwable e) {
            LOG.error("Parse notification exception, message: " + e.getMessage());
            return null;
        }
    }

    /**
     * Removes unwanted keys in place through the key set's iterator, keeping only NOTIFICATION_
     * keys other than the old parsing-version key.
     */
    private Set<String> readNotificationKeysFromOldPrefs() {
        final Set<String> keys = oldPrefs.getPreferences().getAll().keySet();
        for (Iterator<String> keyIterator = keys.iterator(); keyIterator.hasNext(); ) {
            final String key = keyIterator.next();
            if (!key.startsWith(KEY_NOTIFICATION_PREFIX) || key.equals("NOTIFICATION_PARSING_VERSION")) {
                keyIterator.remove();
            }
        }
        return keys;
    }

    private Map<String, AndroidNotification> readNotificationsFromOldPrefs(final Set<String> notificationKeys) {
        // An empty key set returns at once without reading the old store again.
        if (notificationKeys.isEmpty()) {
            return Collections.emptyMap();
        }

        final Map<String, AndroidNotification> notificationsMap = new HashMap<>();
        for (String key : notificationKeys) {
            final AndroidNotification nextNotification =
                    parseNotificationFromString(oldPrefs.getPreferences().getString(key, null));
            if (nextNotification != null) {
                notificationsMap.put(key, nextNotification);
            }
        }
        return notificationsMap;
    }

    @Deprecated
    private void removeOldHandleKeys() {
        oldPrefs.getPreferences().edit().remove("NHK").commit();
    }

    /**
     * The map and the prefs are updated before the notification is handed on for scheduling, and
     * reusing a uid replaces the earlier entry in both.
     */
    private void schedule(final AndroidNotification notification) {
        final int notificationId = notification.getUid();
        notifications.put(notificationId, notification);

        final String notificationStr = notificationToString(notification);
        sharedPreferences.edit().putString(KEY_NOTIFICATION_PREFIX + notificationId, notificationStr).apply();

        notification.schedule(context);
    }

    /**
     * Called from three places: native start, listener registration and intent handling. Delivery
     * happens on whichever of these comes last, and clearing the payload afterwards keeps it from
     * being delivered twice.
     */
    private void sendNotificationData() {
        if (notificationData != null && isNativeAppStarted && appStartListener != null) {
            appStartListener.onStartFromNotification(notificationData);
            notificationData = null;
        }
    }

    @Override
    public void cancelAllLocalNotifications() {
        // cancelAll clears notifications already shown; each tracked entry is also cancelled
        // through its own cancel and its prefs key is removed.
        notificationManager.cancelAll();

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        for (AndroidNotification notification : notifications.values()) {
            editor.remove(KEY_NOTIFICATION_PREFIX + notification.getUid());
            notification.cancel(context);
        }
        editor.apply();

        notifications.clear();
    }

    @Override
    public void commitNotificationsChanges() {
    }

    @Override
    public boolean cancelLocalNotification(int uid) {
        // The shown notification with this id is cancelled even when it is not tracked, but true
        // is returned only when a tracked entry was removed.
        notificationManager.cancel(uid);

        final AndroidNotification notification = notifications.get(uid);
        if (notification != null) {
            notifications.remove(uid);
            sharedPreferences.edit().remove(KEY_NOTIFICATION_PREFIX + uid).apply();
            notification.cancel(context);
            return true;
        }

        return false;
    }

    @Override
    public String getLocalNotificationIcon(int uid) {
        final AndroidNotification notification = notifications.get(uid);
        return notification != null ? notification.getIcon() : null;
    }

    @Override
    public String getLocalNotificationMessage(int uid) {
        final AndroidNotification notification = notifications.get(uid);
        return notification != null ? notification.getMessage() : null;
    }

    @Override
    public long getLocalNotificationTime(int uid) {
        final AndroidNotification notification = notifications.get(uid);
        // Returns milliseconds because scheduling multiplies the given seconds by 1000; -1 means
        // the uid is unknown.
        return notification != null ? notification.getTime() : -1L;
    }

    @Override
    public String getLocalNotificationTitle(int uid) {
        final AndroidNotification notification = notifications.get(uid);
        return notification != null ? notification.getTitle() : null;
    }

    @Override
    public void getLocalNotificationUserInfo(int uid, NotificationUserInfoListener listener) {
        final AndroidNotification notification = notifications.get(uid);
        // The listener is called at once, with null when the uid is unknown or the entry has no
        // user info.
        listener.onSuccess(notification != null ? notification.getUserInfo() : null);
    }

    @Override
    public int[] getLocalNotifications() {
        // The ids come in HashMap key order, which is not the order in which they were scheduled.
        final Set<Integer> ids = notifications.keySet();
        final int[] result = new int[ids.size()];
        int index = 0;
        for (int id : ids) {
            result[index++] = id;
        }
        return result;
    }

    @Override
    public void getNotificationAlertSetting(SettingCompletionHandler handler) {
        notificationSettings.getNotificationAlertSetting(handler);
    }

    @Override
    public void getNotificationAuthorizationStatus(AuthorizationStatusCompletionHandler handler) {
        notificationSettings.getNotificationAuthorizationStatus(handler);
    }

    @Override
    public void getNotificationBadgeSetting(SettingCompletionHandler handler) {
        notificationSettings.getNotificationBadgeSetting(handler);
    }

    @Override
    public void getNotificationCriticalAlertSetting(SettingCompletionHandler handler) {
        notificationSettings.getNotificationCriticalAlertSetting(handler);
    }

    /**
     * Returns DENIED whatever the system permission is; the POST_NOTIFICATIONS check happens in
     * the register methods.
     */
    public NotificationsPermissionState getNotificationPermissionState() {
        return NotificationsPermissionState.DENIED;
    }

    @Override
    public void getNotificationPreviewsSetting(PreviewStatusCompletionHandler handler) {
        notificationSettings.getNotificationPreviewsSetting(handler);
    }

    @Override
    public void getNotificationSoundSetting(SettingCompletionHandler handler) {
        notificationSettings.getNotificationSoundSetting(handler);
    }

    public void setNotificationPermissionState(NotificationsPermissionState notificationsPermissionState) {
    }

    @Override
    public void registerLocalNotifications(final LocalRegistrationListener listener) {
        // Before API 33 notification permission is not asked for at runtime, so success is
        // reported straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            listener.onSuccess();
        } else {
            final boolean granted = context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED;
            if (granted) {
                listener.onSuccess();
            } else {
                // The listener waits until onRequestPermissionsResult; several calls made while a
                // request is open all join the same queue.
                localRegistrationListeners.add(listener);
                context.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        POST_NOTIFICATIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Final, so the permission step cannot be overridden; subclasses supply only
     * registerForRemoteNotifications, which is called once the permission is granted or not
     * needed.
     */
    @Override
    public final void registerRemoteNotification(final RemoteRegistrationListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            registerForRemoteNotifications(listener);
        } else {
            final boolean granted = context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED;
            if (granted) {
                registerForRemoteNotifications(listener);
            } else {
                remoteRegistrationListeners.add(listener);
                context.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        POST_NOTIFICATIONS_REQUEST_CODE);
            }
        }
    }

    protected abstract void registerForRemoteNotifications(final RemoteRegistrationListener listener);

    @Override
    public void removeNotificationAppStartListener(NotificationAppStartListener listener) {
        appStartListener = null;
    }

    /**
     * Removes the fixed keys from the caller's map so that only the remaining entries become user
     * info; "time" is in seconds, and a missing "id" or "time" makes valueOf throw.
     */
    @Override
    public int scheduleLocalNotification(final Map<String, String> data) {
        return scheduleLocalNotification(
                Integer.valueOf(data.remove("id")),
                Long.valueOf(data.remove("time")),
                data.remove("title"),
                data.remove("message"),
                data.remove("icon"),
                data
        );
    }

    @Override
    public int scheduleLocalNotification(final int uid,
                                         final long time,
                                         final String title,
                                         final String message,
                                         final String icon) {

        return scheduleLocalNotification(uid, time, title, message, icon, null);
    }

    private int scheduleLocalNotification(final int uid,
                                          final long time,
                                          final String title,
                                          final String message,
                                          final String icon,
                                          final Map<String, String> data) {
        // Converts seconds to milliseconds, so time 90 is stored as 90000, and uses defaultIcon
        // when no icon is given.
        final AndroidNotification notification =
                new AndroidNotification(uid, time * 1000L, title, message, icon != null ? icon : defaultIcon, data);

        schedule(notification);

        return uid;
    }

    /**
     * A payload that arrived before a listener was set is delivered here if the native app has
     * already started.
     */
    @Override
    public void setNotificationAppStartListener(final NotificationAppStartListener listener) {
        appStartListener = listener;
        sendNotificationData();
    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return ActivityLifecycleKt.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onRequestPermissionsResult(
            final int requestCode,
            final @NonNull String[] permissions,
            final @NonNull int[] grantResults
    ) {
        // Only the first permission and its grant result decide the outcome, and other request
        // codes return false so they can be handled elsewhere.
        if (requestCode != POST_NOTIFICATIONS_REQUEST_CODE || permissions.length <= 0 || grantResults.length <= 0 ||
                !permissions[0].equals(Manifest.permission.POST_NOTIFICATIONS)) {
            return false;
        }
        // Listeners are called on the rendering thread, and both queues are cleared there after
        // each queued listener gets the outcome.
        renderingThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    for (final LocalRegistrationListener listener : localRegistrationListeners) {
                        listener.onSuccess();
                    }
                    for (final RemoteRegistrationListener listener : remoteRegistrationListeners) {
                        registerForRemoteNotifications(listener);
                    }
                } else {
                    for (final LocalRegistrationListener listener : localRegistrationListeners) {
                        listener.onFail();
                    }
                    for (final RemoteRegistrationListener listener : remoteRegistrationListeners) {
                        listener.onFail("POST_NOTIFICATIONS permission is not granted");
                    }
                }
                localRegistrationListeners.clear();
                remoteRegistrationListeners.clear();
            }
        });
        // Returning true marks the result as handled even though the listeners are called later on
        // the rendering thread.
        return true;
    }

    /**
     * Like onResume, onPause and onStop, this forwards to the shared ActivityLifecycleKt handler
     * and adds no behaviour of its own.
     */
    @Override
    public void onDestroy() {
        ActivityLifecycleKt.onDestroy(this);
    }

    @Override
    public void onResume() {
        ActivityLifecycleKt.onResume(this);
    }

    @Override
    public void onPause() {
        ActivityLifecycleKt.onPause(this);
    }

    @Override
    public void onStop() {
        ActivityLifecycleKt.onStop(this);
    }
}
