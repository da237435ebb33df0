/*
 * Exercises AndroidNotificationsProtocol's local notifications and settings queries under
 * Robolectric, with ShadowNotificationsProtocol recording the native callbacks. Before each test
 * the record is reset, a GameActivity is set up and a fresh bridge handle is linked; the handle is
 * unlinked afterwards. Asynchronous answers are read only after settle(), which idles the main
 * looper and then runs an empty task on the GL thread. Permission results are fed in through
 * onRequestPermissionsResult with request code 1900. Scheduled notifications are checked through
 * the bridge's getters, its id list, the shadow AlarmManager, and the NotificationManager after an
 * alarm fires.
 */
package com.ellelin.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ellelin.mobile.R;
import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;
import com.ellelin.mobile.bridge.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNotificationsProtocol.class)
public class LocalNotificationsTest {
    private static final String[] PERMISSION = {Manifest.permission.POST_NOTIFICATIONS};
    /**
     * In seconds; the bridge's time getter and the alarms use milliseconds, so they are compared
     * with TIME * 1000 = 2,000,000,000,000.
     */
    private static final long TIME = 2_000_000_000L;

    private GameActivity activity;
    private int handle;

    @Before
    public void setUp() {
        ShadowNotificationsProtocol.reset();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        handle = AndroidNotificationsProtocol.link();
    }

    @After
    public void tearDown() {
        AndroidNotificationsProtocol.unlink(handle);
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Running an empty task on the GL thread after the main looper is idle means callbacks
        // already queued there have run before the record is read.
        GameHost.onGlThread(GameHost.glView(activity), () -> { });
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The payload is a boolean that must be false, an int count, then that many int ids; the ids
     * are sorted because their order is not asserted.
     */
    private int[] ids() {
        byte[] data = AndroidNotificationsProtocol.getLocalNotifications(handle);
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            assertFalse(in.readBoolean());
            int[] ids = new int[in.readInt()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readInt();
            }
            Arrays.sort(ids);
            return ids;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Schedules through the map overload, encoded by ObjectMapper; the id comes back as the
     * result. Only "gift" later appears in the user info, so id, time, title and message are kept
     * out of it.
     */
    private int scheduleChest(int id) {
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        data.put("time", String.valueOf(TIME));
        data.put("title", "Chest");
        data.put("message", "Open it");
        data.put("gift", "7");
        return AndroidNotificationsProtocol.scheduleLocalNotification(handle, ObjectMapper.convert_StringToStringMap_To_ByteArray(data));
    }

    @Test
    public void localRegistrationAsksForThePermission() {
        // The arguments are the handle, listener pointer 1 and context 0; without the permission,
        // the bridge requests it.
        AndroidNotificationsProtocol.registerLocalNotifications(handle, 1, 0);
        assertEquals(PERMISSION[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A grant under request code 1900 completes listener 1 with onSuccess.
        activity.onRequestPermissionsResult(1900, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        AndroidNotificationsProtocol.registerLocalNotifications(handle, 2, 0);
        // A denial under 1900 completes listener 2 with onFail.
        activity.onRequestPermissionsResult(1900, PERMISSION, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        // Another request's result is left alone.
        AndroidNotificationsProtocol.registerLocalNotifications(handle, 3, 0);
        // Code 7 is not the bridge's request code, so listener 3 stays pending.
        activity.onRequestPermissionsResult(7, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // Listener 3 has not been answered yet.
        assertEquals(List.of("local onSuccess 1", "local onFail 2"), ShadowNotificationsProtocol.calls());

        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        // Once the permission is actually granted, the next 1900 result completes the pending
        // listener 3.
        activity.onRequestPermissionsResult(1900, PERMISSION, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        // With the permission already held, listener 4 succeeds with no permission result
        // delivered.
        AndroidNotificationsProtocol.registerLocalNotifications(handle, 4, 0);
        settle();
        assertEquals(List.of("local onSuccess 1", "local onFail 2", "local onSuccess 3", "local onSuccess 4"),
                ShadowNotificationsProtocol.calls());
    }

    @Test
    public void scheduleQueryAndCancel() {
        assertEquals(5, scheduleChest(5));
        // The positional overload takes id, time in seconds (60 s after the chest), title, message
        // and user info, here null.
        assertEquals(6, AndroidNotificationsProtocol.scheduleLocalNotification(handle, 6, TIME + 60, "Energy", "Full again", null));

        assertEquals("Chest", AndroidNotificationsProtocol.getLocalNotificationTitle(handle, 5));
        assertEquals("Open it", AndroidNotificationsProtocol.getLocalNotificationMessage(handle, 5));
        assertEquals(TIME * 1000, AndroidNotificationsProtocol.getLocalNotificationTime(handle, 5));
        // Notification 6 named no icon, yet "ic_notification" is expected for it.
        assertEquals("ic_notification", AndroidNotificationsProtocol.getLocalNotificationIcon(handle, 6));
        // An unknown id gives -1 rather than throwing.
        assertEquals(-1L, AndroidNotificationsProtocol.getLocalNotificationTime(handle, 8));
        // User info arrives through the listener, tagged with pointer 10 or 11, and appears in the
        // record only after settle().
        AndroidNotificationsProtocol.getLocalNotificationUserInfo(handle, 5, 10, 0);
        AndroidNotificationsProtocol.getLocalNotificationUserInfo(handle, 6, 11, 0);
        settle();
        // Notification 6 had no user info, so its map prints as "null".
        assertEquals(List.of("userInfo 10 {gift=7}", "userInfo 11 null"), ShadowNotificationsProtocol.calls());
        assertTrue(Arrays.equals(new int[]{5, 6}, ids()));
        // One alarm per notification; the earliest is the chest at TIME * 1000.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(TIME * 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());

        // A new instance, as after a restart, reads them back from storage.
        int restarted = AndroidNotificationsProtocol.link();
        assertEquals("Full again", AndroidNotificationsProtocol.getLocalNotificationMessage(restarted, 6));
        AndroidNotificationsProtocol.unlink(restarted);

        assertTrue(AndroidNotificationsProtocol.cancelLocalNotification(handle, 5));
        // A second cancel of the same id returns false.
        assertFalse(AndroidNotificationsProtocol.cancelLocalNotification(handle, 5));
        assertTrue(Arrays.equals(new int[]{6}, ids()));
        // With 5 gone, the next alarm is 6's at (TIME + 60) * 1000 = 2,000,000,060,000 ms.
        assertEquals((TIME + 60) * 1000, alarms().peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, alarms().getScheduledAlarms().size());

        AndroidNotificationsProtocol.cancelAllLocalNotifications(handle);
        assertEquals(0, ids().length);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void dueAlarmPostsTheNotification() {
        scheduleChest(7);
        // Firing the alarm and idling the main looper lets its receiver post the notification.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the scheduled id, 7.
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Chest", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open it", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
        // The tap intent carries the user info as JSON, holding only "gift".
        assertEquals("{\"gift\":\"7\"}", opens.getStringExtra("notification-user-info"));
    }

    @Test
    public void settingsQueriesAnswerFromNotificationManager() {
        querySettings();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The bridge's answers change once this channel exists: badge disabled, critical alert
        // enabled through DND bypass, previews NEVER through secret lockscreen visibility, and
        // sound disabled at low importance.
        NotificationChannel channel = new NotificationChannel("NOTIFICATION_CHANNEL_ID", "Game", NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        channel.setBypassDnd(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        manager.createNotificationChannel(channel);
        querySettings();
        // With notifications turned off, alert and authorization change to disabled and denied.
        shadowOf(manager).setNotificationsEnabled(false);
        querySettings();

        // Ordinals: setting NOT_SUPPORTED 0, DISABLED 1, ENABLED 2; authorization DENIED 1,
        // AUTHORIZED 2; previews ALWAYS 0, WHEN_AUTHENTICATED 1, NEVER 2.
        assertEquals(List.of(
                "setting 1 2", "authorization 2 2", "setting 3 2", "setting 4 1", "previews 5 0", "setting 6 2",
                "setting 1 2", "authorization 2 2", "setting 3 1", "setting 4 2", "previews 5 2", "setting 6 1",
                "setting 1 1", "authorization 2 1", "setting 3 1", "setting 4 1", "previews 5 2", "setting 6 1"),
                ShadowNotificationsProtocol.calls());
    }

    /**
     * Pointers 1 to 6 tag each query so the expected list can tell them apart; one settle()
     * delivers all six answers.
     */
    private void querySettings() {
        AndroidNotificationsProtocol.getNotificationAlertSetting(handle, 1, 0);
        AndroidNotificationsProtocol.getNotificationAuthorizationStatus(handle, 2, 0);
        AndroidNotificationsProtocol.getNotificationBadgeSetting(handle, 3, 0);
        AndroidNotificationsProtocol.getNotificationCriticalAlertSetting(handle, 4, 0);
        AndroidNotificationsProtocol.getNotificationPreviewsSetting(handle, 5, 0);
        AndroidNotificationsProtocol.getNotificationSoundSetting(handle, 6, 0);
        settle();
    }
}
