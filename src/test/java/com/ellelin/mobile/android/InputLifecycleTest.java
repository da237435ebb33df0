/*
 * Drives GameActivity through Robolectric's ActivityController and checks which engine calls its
 * lifecycle, touch, sensors, text field, sound, URI opening, memory trimming and exit produce, and
 * on which thread. setUp registers fake sensors before the activity is built, then gives the view
 * a surface and clears the records, so each test sees only its own calls. Touch and sensor events
 * are queued and reach the engine only when the next frame is drawn. callsAfterFrame draws one
 * frame and strips the per-frame calls from what was recorded.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle, touch, sensors, text input, sound and the activity calls (jobs 2-4, 13-15).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeApp.class)
public class InputLifecycleTest {
    private ActivityController<GameActivity> controller;
    private AndroidGlView view;

    @Before
    public void setUp() {
        ShadowNativeApp.reset();
        // The sensors must exist before setup, so that the activity finds them and registers the
        // view as their listener.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        view = GameHost.glView(controller.get());
        // The surface is given before the reset, so canvas and start calls do not appear in any
        // test's expected list.
        GameHost.surface(view, 480, 800);
        ShadowNativeApp.reset();
    }

    private List<String> callsAfterFrame() {
        GameHost.frames(view, 1);
        List<String> calls = ShadowNativeApp.calls();
        // Removing entries is allowed because calls() returns a copy.
        calls.removeIf(c -> c.equals("onUpdate") || c.equals("onDraw") || c.equals("callPerformGc"));
        return calls;
    }

    /**
     * Builds a two-pointer event whose second pointer has id 7, not 1, so the records show pointer
     * ids rather than indexes. There is no meta state and no button state, precision is 1, and
     * device, edge flags, source and flags are 0.
     */
    private static MotionEvent twoPointers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 7;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void lifecycleReachesEngineAndMusicOnGlThread() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Sound and music are loaded on the GL thread. The first player created afterwards is
        // taken as the music player.
        GameHost.onGlThread(view, () -> {
            NativeApp.loadSound("sound/click.ogg");
            NativeApp.loadMusic("sound/theme.ogg");
        });
        MediaPlayer music = players.get(0);
        music.start();

        controller.pause();
        // Waits for the GL thread, so the pause has been handled before the player is checked.
        GameHost.onGlThread(view, () -> { });
        assertFalse(music.isPlaying());
        controller.stop();
        controller.start();
        controller.resume();
        GameHost.onGlThread(view, () -> { });
        assertTrue(music.isPlaying());

        // Back is not a lifecycle call. It reaches the engine at the next frame as a motion with
        // id BUTTON_BACK and zeros for the other fields.
        controller.get().onBackPressed();
        List<String> calls = callsAfterFrame();
        // Stopping the view sends onStop, which must be the last record.
        view.stop();
        GameHost.onGlThread(view, () -> { });
        assertEquals(List.of("onPause", "onSuspend", "onResume", "onUnpause",
                "setupMotion " + AndroidMotionEvent.BUTTON_BACK + " 0 0 0", "fireMotion"), calls);
        assertEquals("onStop", ShadowNativeApp.calls().get(ShadowNativeApp.calls().size() - 1));
        assertTrue(ShadowNativeApp.THREADS.stream().allMatch(t -> t.startsWith("GLThread")));
    }

    @Test
    public void touchGivesEveryPointerInOrderAtNextFrame() {
        // Pointer index 1 goes into the pointer-index bits, making this the second pointer's down.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        view.dispatchTouchEvent(twoPointers(pointerDown, 10, 20, 30, 40));
        view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        // Nothing reaches the engine before a frame is drawn.
        assertEquals(List.of(), ShadowNativeApp.calls());

        // Each event becomes a setup record, then one add record per pointer (x, y, then pointer
        // id), then fire. The setup for the pointer-down holds the coordinates of the pointer that
        // went down (30, 40); the setup for the move holds the first pointer's (11, 21).
        assertEquals(List.of(
                "setupMotion 1 30 40 1", "addMotion 10 20 0", "addMotion 30 40 7", "fireMotion",
                "setupMotion 2 11 21 0", "addMotion 11 21 0", "addMotion 31 41 7", "fireMotion"),
                callsAfterFrame());
    }

    @Test
    public void sensorValuesReachRotateAndAccelerate() {
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        assertTrue(shadowOf(sensors).hasListener(view, orientation));
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(orientation, new float[] {90f, 10f, 5f}).build(), orientation);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 9.8f, 1f}).build(), accelerometer);

        // Orientation values arrive in order as azimuth, pitch and roll, and accelerometer values
        // as x, y and z, both at the next frame.
        assertEquals(List.of("onRotate 90.0 10.0 5.0", "onAccelerate 0.5 9.8 1.0"), callsAfterFrame());

        controller.pause();
        // Pausing unregisters the view from the sensors.
        assertFalse(shadowOf(sensors).hasListener(view, orientation));
    }

    private EditText input() {
        // Only direct children of the content view are searched for the text field.
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof EditText) {
                return (EditText) content.getChildAt(i);
            }
        }
        throw new AssertionError("no input field");
    }

    @Test
    public void keyboardEditsAndDoneReachEngineOnGlThread() {
        GameHost.onGlThread(view, () -> NativeApp.keyboard(false, true, ""));
        // Runs the main looper so that the field shown by the keyboard call from the GL thread is
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = input();
        assertEquals(View.VISIBLE, input.getVisibility());

        input.setText("hi");
        // Done must report the final text and hide the field. The text change before it is
        // reported separately.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameHost.onGlThread(view, () -> { });

        assertEquals(List.of("onInputListenerTextChanged hi", "onInputListenerFinished hi"), ShadowNativeApp.calls());
        assertTrue(ShadowNativeApp.THREADS.stream().allMatch(t -> t.startsWith("GLThread")));
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void openUriTrimMemoryAndExit() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(NativeApp.openURI("https://example.com/page"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/page"), started.getData());
        // With activity checking on, Robolectric starts only intents that some activity resolves,
        // so a scheme nothing handles makes openURI return false.
        shadowOf(app).checkActivities(true);
        assertFalse(NativeApp.openURI("nothing-handles:this"));

        // A running-low trim level must reach the engine as onLowMemory on the GL thread.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        GameHost.onGlThread(view, () -> { });
        assertEquals(List.of("onLowMemory"), ShadowNativeApp.calls());

        NativeApp.exit();
        assertTrue(controller.get().isFinishing());
    }
}
