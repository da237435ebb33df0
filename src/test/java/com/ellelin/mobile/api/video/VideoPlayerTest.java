/*
 * Plays a video through AndroidVideoPlayer under Robolectric, using MockWebServer as the source,
 * and steps by hand through the activities the system would run: the game activity starts
 * VideoProxyActivity, which starts FullScreenPlayer for result. The player's result is then handed
 * back to the proxy, which finishes and reports a "result extra" line to results. Each test queues
 * one server response to pick the outcome: a body that plays to the end, a 404 that fails, or
 * NO_RESPONSE that keeps the player waiting so its buttons can be clicked.
 */
package com.ellelin.mobile.api.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.ellelin.mobile.android.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();
    private GameActivity game;
    private ActivityController<VideoProxyActivity> proxyController;
    private VideoProxyActivity proxy;
    private Intent playerIntent;
    private FullScreenPlayer player;

    @Before
    public void setUp() throws Exception {
        server.start();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** AndroidVideoPlayer.play, then the system's part: it starts the proxy, which starts the player. */
    private void play(boolean autoClose, boolean buttons) {
        // The same buttons flag is passed for both button arguments, and the listener records each
        // result with its extra.
        new AndroidVideoPlayer(game).play(
                new VideoPlayerSettings(server.url("/video.mp4").toString(), Source.SIMPLE, autoClose, buttons, buttons),
                (result, extra) -> results.add(result + " " + extra));
        Intent proxyIntent = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        // The proxy is built from the exact intent the game started and must start the player for
        // result; the controller is kept so a test can recreate the proxy later.
        proxyController = Robolectric.buildActivity(VideoProxyActivity.class, proxyIntent).setup();
        proxy = proxyController.get();
        playerIntent = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenPlayer.class.getName(), playerIntent.getComponent().getClassName());
        player = Robolectric.buildActivity(FullScreenPlayer.class, playerIntent).setup().get();
    }

    /** The system hands the finished player's result to the proxy. */
    private void returnResult() {
        // The player must already be finishing, its result code and intent go to the proxy, and
        // receiving them must make the proxy finish.
        assertTrue(player.isFinishing());
        ShadowActivity shadow = shadowOf(player);
        shadowOf(proxy).receiveResult(playerIntent, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(proxy.isFinishing());
    }

    /**
     * Playback and the HTTP request run off the main thread, so this polls up to 1000 times, 10 ms
     * apart (about 10 s), idling the main looper each time so posted callbacks run; the final
     * assertion fails if the condition never held.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    @Test
    public void videoPlayedToTheEndWithAutoCloseReportsOk() throws Exception {
        server.enqueue(new MockResponse().setBody("video data"));

        play(true, true);
        // With autoClose on, playing to the end finishes the player by itself with result ok and a
        // null extra.
        idleUntil(() -> player.isFinishing());
        returnResult();

        assertEquals("/video.mp4", server.takeRequest().getPath());
        assertEquals(List.of("ok null"), results);
    }

    @Test
    public void closeButtonReportsAbort() throws Exception {
        // NO_RESPONSE keeps the request hanging, so the close click is the only thing that ends
        // the player.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

        play(true, true);
        click(R.id.close_button);
        returnResult();

        assertEquals(List.of("abort null"), results);
    }

    @Test
    public void sourceThatFailsReportsErrorWithItsDetail() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));

        play(true, true);
        // A 404 sets the result to error while the player stays open despite autoClose; closing it
        // afterwards reports error with ERROR_CODE_IO_BAD_HTTP_STATUS rather than abort.
        idleUntil(() -> ReflectionHelpers.getField(player, "result") == VideoResult.error);
        assertFalse(player.isFinishing());
        click(R.id.close_button);
        returnResult();

        assertEquals(List.of("error ERROR_CODE_IO_BAD_HTTP_STATUS"), results);
    }

    @Test
    public void proxyRecreatedUnderThePlayerStartsNoSecondOne() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

        play(true, true);
        // Clearing the started activities first means anything the recreated proxy starts would
        // show up; nothing does, and the player's result still reaches the new proxy instance.
        shadowOf(proxy).clearNextStartedActivities();
        proxy = proxyController.recreate().get();
        assertNull(shadowOf(proxy).getNextStartedActivityForResult());
        click(R.id.close_button);
        returnResult();

        assertEquals(List.of("abort null"), results);
    }

    @Test
    public void muteButtonTogglesTheVolumeAndItsBackground() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        play(false, true);
        PlayerController controller = ReflectionHelpers.getField(player, "controller");
        Button sound = player.findViewById(R.id.toggle_sound_button);
        // The button's background is a GradientDrawable whose color is compared before and after
        // each click.
        int unmutedColor = ((GradientDrawable) sound.getBackground()).getColor().getDefaultColor();

        sound.performClick();
        // After one click the volume read through controller.initialize() is 0 and the color
        // differs; the second click restores volume 1 and the original color.
        assertEquals(0f, controller.initialize().getVolume(), 0f);
        int mutedColor = ((GradientDrawable) sound.getBackground()).getColor().getDefaultColor();
        assertTrue(mutedColor != unmutedColor);

        sound.performClick();
        assertEquals(1f, controller.initialize().getVolume(), 0f);
        assertEquals(unmutedColor, ((GradientDrawable) sound.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void buttonsHiddenWhenTheSettingsSaySo() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

        play(false, false);

        // With buttons false, both buttons are laid out but INVISIBLE.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.close_button).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.toggle_sound_button).getVisibility());
    }
}
