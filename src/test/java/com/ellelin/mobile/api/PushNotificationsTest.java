/*
 * Covers remote registration, display of incoming Firebase messages, new-token broadcasts, and
 * delivery of a notification's data when the game starts from it. Messages and tokens are
 * simulated by starting FirebaseRemoteMessagingService with the intents the system would send.
 * Posted notifications are looked up under the message id's hashCode. The activity and bridge
 * handle exist only in tests that call launch() or link themselves. tearDown unmutes and unlinks
 * only when a handle was linked.
 */
package com.ellelin.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ellelin.mobile.R;
import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNotificationsProtocol.class)
public class PushNotificationsTest {
    private static final String[] PERMISSION = {Manifest.permission.POST_NOTIFICATIONS};

    private GameActivity activity;
    /**
     * -1 stands for no link, so tearDown skips tests that never linked.
     */
    private int handle = -1;

    @Before
    public void setUp() {
        ShadowNotificationsProtocol.reset();
    }

    @After
    public void tearDown() {
        if (handle >= 0) {
            // Unmuting here also covers a test that fails between muting and unmuting.
            AndroidNotificationsProtocol.muteReceiver(handle, false);
            AndroidNotificationsProtocol.unlink(handle);
        }
    }

    private void launch() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        handle = AndroidNotificationsProtocol.link();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Twice: work run on the GL thread may queue its native callback behind the first wait.
        GameHost.onGlThread(GameHost.glView(activity), () -> { });
        GameHost.onGlThread(GameHost.glView(activity), () -> { });
    }

    /**
     * The system starting the push service for a message from Firebase.
     */
    private static void receive(String messageId, String... data) {
        // data holds key/value pairs, so its length must be even; an odd count throws
        // ArrayIndexOutOfBoundsException at data[i + 1].
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("google.message_id", messageId);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(FirebaseRemoteMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Notification posted(String messageId) {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives null when nothing was posted under that id, which the muted and textless cases
        // rely on.
        return shadowOf(manager).getNotification(messageId.hashCode());
    }

    @Test
    public void remoteRegistrationGivesTheTokenOrFails() {
        launch();
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        // The permission is granted first, so registration succeeds and reports the token to
        // listener 1.
        AndroidNotificationsProtocol.registerRemoteNotification(handle, 1, 0);
        settle();
        // The Firebase token here must be the one delivered to listener 1.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertFalse(token.isEmpty());

        shadowOf(activity.getApplication()).denyPermissions(PERMISSION);
        AndroidNotificationsProtocol.registerRemoteNotification(handle, 2, 0);
        // A denial under request code 1900 makes listener 2 fail with the permission message.
        activity.onRequestPermissionsResult(1900, PERMISSION, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals(List.of("remote onSuccess 1 " + token, "remote onFail 2 POST_NOTIFICATIONS permission is not granted"),
                ShadowNotificationsProtocol.calls());
    }

    @Test
    public void pushIsShownUnlessMutedAndOpensTheGame() throws Exception {
        launch();
        receive("m-1", "title", "Gift", "text", "A chest waits", "gift", "7");
        Notification notification = posted("m-1");
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A chest waits", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GameActivity.class.getName(), opens.getComponent().getClassName());
        JSONObject userInfo = new JSONObject(opens.getStringExtra("notification-user-info"));
        assertEquals("7", userInfo.getString("gift"));
        // The user info carries the data pairs, yet "title" is absent from it.
        assertFalse(userInfo.has("title"));

        // Without text, or while muted, nothing is shown.
        receive("m-2", "title", "Gift");
        AndroidNotificationsProtocol.muteReceiver(handle, true);
        receive("m-3", "title", "Gift", "text", "A chest waits");
        assertNull(posted("m-2"));
        assertNull(posted("m-3"));
        AndroidNotificationsProtocol.muteReceiver(handle, false);
        receive("m-4", "title", "Gift", "text", "A chest waits");
        assertEquals("Gift", posted("m-4").extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void newTokenIsBroadcast() {
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-2");
        Robolectric.buildService(FirebaseRemoteMessagingService.class, intent).create().startCommand(0, 1);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // findFirst().get() throws NoSuchElementException when no token broadcast was sent.
        Intent broadcast = sent.stream().filter(i -> "TOKEN_ID_INTENT_FILTER".equals(i.getAction())).findFirst().get();
        assertEquals("t-2", broadcast.getStringExtra("TOKEN_ID"));
        // Only the app itself hears the token.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), broadcast.getPackage());
    }

    @Test
    public void startFromNotificationDeliversItsDataOnceTheEngineStarted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("notification-user-info", "{\"gift\":\"7\"}");
        // Only created, so the rest of the lifecycle runs after the listener is set.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).create();
        activity = controller.get();
        // The engine links the bridge while it initializes, and sets its listener.
        handle = AndroidNotificationsProtocol.link();
        AndroidNotificationsProtocol.setNotificationAppStartListener(handle, 9, 0);
        controller.start().postCreate(null).resume().visible();
        AndroidGlView view = GameHost.glView(activity);
        settle();
        // After resume, with no surface yet, the start data is still held back.
        assertTrue(ShadowNotificationsProtocol.calls().isEmpty());

        // Giving the view a surface lets the held data reach listener 9.
        GameHost.surface(view, 480, 800);
        settle();
        // Neither a new listener nor the next start of the activity gets it again.
        AndroidNotificationsProtocol.setNotificationAppStartListener(handle, 10, 0);
        controller.pause().stop();
        controller.restart();
        settle();
        // Exactly one delivery, to listener 9; listener 10 and the restart get nothing.
        assertEquals(List.of("start 9 {\"gift\":\"7\"}"), ShadowNotificationsProtocol.calls());
    }
}
