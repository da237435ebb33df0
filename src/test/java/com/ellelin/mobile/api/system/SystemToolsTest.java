/*
 * Checks the system tools bridge under Robolectric, with a shadow replacing the native callback
 * methods of AndroidSystemToolsProtocol so that each callback appends a line to a shared list.
 * Each test links a handle against a fresh GameActivity and calls the static protocol methods.
 * settle idles the main looper, passes an empty task through the GL thread, and then returns and
 * clears what was recorded. Byte arrays going to and from the bridge are compared as raw contents.
 */
package com.ellelin.mobile.api.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;
import com.ellelin.mobile.bridge.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemToolsTest.ShadowSystemTools.class)
public class SystemToolsTest {

    /** Records what the system tools bridge hands to the engine. */
    @Implements(AndroidSystemToolsProtocol.class)
    public static class ShadowSystemTools {
        /**
         * The list is static and shared by all tests, so setUp clears it; a copy-on-write list
         * allows appends from the GL thread.
         */
        static final List<String> CALLS = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void DialogResultListener_onDialogFinished(long pointer, long ctx, byte[] result) {
            // Arrays.toString prints the raw bytes, e.g. [0, 0, 0, 0, 2], which is the form the
            // expected strings use.
            CALLS.add("dialog " + pointer + " " + ctx + " " + Arrays.toString(result));
        }

        @Implementation
        protected static void LogListener_onError(long pointer, long ctx, String error) {
            CALLS.add("logs " + pointer + " " + ctx + " " + error);
        }

        @Implementation
        protected static void PermissionListener_onPermissionGranted(long pointer, long ctx, byte[] permission) {
            CALLS.add("granted " + pointer + " " + ctx + " " + Arrays.toString(permission));
        }

        @Implementation
        protected static void PermissionListener_onPermissionDenied(long pointer, long ctx, byte[] permission, String error) {
            CALLS.add("denied " + pointer + " " + ctx + " " + Arrays.toString(permission) + " " + error);
        }
    }

    /**
     * These bytes are passed unchanged to hasPermission and askForPermission, and the granted
     * callback must echo them back exactly.
     */
    private static final byte[] WRITE_APP_SPECIFIC_EXTERNAL_STORAGE = {0, 0, 0, 0, 0};

    private GameActivity activity;
    private int handle;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        handle = AndroidSystemToolsProtocol.link();
        ShadowSystemTools.CALLS.clear();
    }

    /**
     * One round of idling is enough for these calls; the returned list holds only callbacks
     * recorded since the previous settle.
     */
    private List<String> settle() {
        shadowOf(Looper.getMainLooper()).idle();
        GameHost.onGlThread(GameHost.glView(activity), () -> { });
        List<String> calls = new ArrayList<>(ShadowSystemTools.CALLS);
        ShadowSystemTools.CALLS.clear();
        return calls;
    }

    @Test
    public void uptimeAndInstallLocation() {
        // The exact match depends on Robolectric's clock not moving between the two reads.
        assertEquals(SystemClock.elapsedRealtime(), AndroidSystemToolsProtocol.getSystemUptime(handle));

        assertArrayEquals(new byte[] {0, 0, 0, 0, 0}, AndroidSystemToolsProtocol.getInstallLocation(handle));
        // Setting FLAG_EXTERNAL_STORAGE on the package's mutable application info changes the last
        // byte of the answer from 0 to 1, so the location is read afresh on each call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1}, AndroidSystemToolsProtocol.getInstallLocation(handle));
    }

    @Test
    public void textGoesToTheClipboard() {
        AndroidSystemToolsProtocol.putToClipboard(handle, "ABC-123");
        // The clipboard is written only after settle runs the posted work.
        settle();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void dialogReportsTheButtonThatClosedIt() {
        // Each round clicks a different button, and the expected last result byte is the loop
        // index: 0 for positive, 1 for negative, 2 for neutral. Only the second round is
        // cancelable, which checks that the flag reaches the dialog.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int i = 0; i < buttons.length; i++) {
            boolean cancelable = i == 1;
            AndroidSystemToolsProtocol.showDialog(handle, "Update", "A new version is out", "Now", "Later", "Never",
                    cancelable, 11, 12);
            settle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("A new version is out", shadowOf(dialog).getMessage().toString());
            assertEquals(cancelable, shadowOf(dialog).isCancelable());

            // One click must both report the result and dismiss the dialog.
            dialog.getButton(buttons[i]).performClick();

            assertEquals(List.of("dialog 11 12 [0, 0, 0, 0, " + i + "]"), settle());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void appSpecificStorageIsGrantedWithoutAsking() {
        // This permission reads as held without any request, and asking grants it after settle
        // with no system prompt, since no permission request is recorded.
        assertTrue(AndroidSystemToolsProtocol.hasPermission(handle, WRITE_APP_SPECIFIC_EXTERNAL_STORAGE));

        AndroidSystemToolsProtocol.askForPermission(handle, WRITE_APP_SPECIFIC_EXTERNAL_STORAGE, 21, 22);

        assertEquals(List.of("granted 21 22 [0, 0, 0, 0, 0]"), settle());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void settingsScreensOpenOnlyWhereTheDeviceHasThem() {
        // With nothing able to handle either settings intent, both calls return false and start no
        // activity.
        assertFalse(AndroidSystemToolsProtocol.openSystemSettings(handle));
        assertFalse(AndroidSystemToolsProtocol.openNotificationsSettings(handle));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering a ResolveInfo for each action lets the package manager resolve it, after
        // which both calls return true and start the intent.
        for (String action : new String[] {Settings.ACTION_SETTINGS, Settings.ACTION_APP_NOTIFICATION_SETTINGS}) {
            ResolveInfo screen = new ResolveInfo();
            screen.activityInfo = new ActivityInfo();
            screen.activityInfo.packageName = "com.android.settings";
            screen.activityInfo.name = action;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), screen);
        }

        assertTrue(AndroidSystemToolsProtocol.openSystemSettings(handle));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(AndroidSystemToolsProtocol.openNotificationsSettings(handle));
        Intent notifications = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        // The notification settings intent must carry the app's own package in EXTRA_APP_PACKAGE.
        assertEquals(activity.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void featuresAndroidLacksAnswerAsSuch() {
        // Device logs answer through the error callback with "Feature is not available",
        // askRateApplication returns false, and the lock file content decodes to an empty string
        // array.
        AndroidSystemToolsProtocol.generateAndSendDeviceLogs(handle, "support", 31, 32);
        assertEquals(List.of("logs 31 32 Feature is not available"), settle());

        assertFalse(AndroidSystemToolsProtocol.askRateApplication(handle));
        assertArrayEquals(new String[0], ObjectMapper.convert_ByteArray_To_StringArray(
                AndroidSystemToolsProtocol.getPodfileLockContent(handle, "Podfile.lock")));
    }
}
