/*
 * Launches GameActivity, gives its GL view a 480x800 surface and two frames through GameHost, then
 * counts the calls ShadowNativeApp recorded. Init and start must happen once each. Update, draw
 * and gc must happen once per frame. The canvas size must arrive before start, and start before
 * the first update.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeApp.class)
public class GameActivityTest {

    @Before
    public void setUp() {
        // The recorded lists are static, so calls left by an earlier test are cleared first.
        ShadowNativeApp.reset();
    }

    @Test
    public void launchStartsTheEngineOnceAndDrawsFrames() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AndroidGlView view = GameHost.glView(activity);

        GameHost.surface(view, 480, 800);
        GameHost.frames(view, 2);

        List<String> calls = ShadowNativeApp.calls();
        assertEquals(1, Collections.frequency(calls, "onInit"));
        assertEquals(1, Collections.frequency(calls, "onStart"));
        assertEquals(2, Collections.frequency(calls, "onUpdate"));
        assertEquals(2, Collections.frequency(calls, "onDraw"));
        assertEquals(2, Collections.frequency(calls, "callPerformGc"));
        assertTrue(calls.indexOf("onCanvasSizeChanged 480x800") < calls.indexOf("onStart"));
        assertTrue(calls.indexOf("onStart") < calls.indexOf("onUpdate"));
    }
}
