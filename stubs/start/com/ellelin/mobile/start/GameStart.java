package com.ellelin.mobile.start;

import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;
import com.ellelin.mobile.android.ShadowNativeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Stand-in for the Android host that starts the game: under Robolectric it creates the
 * application and the launcher activity, gives the GL view its surface and a few frames as the
 * system's GL thread would, then pauses and stops the game. Each step is printed with what reached
 * the engine (the C++ engine itself is not here; its native methods are recorded). The activity is
 * never destroyed: its onDestroy ends the process by design. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeApp.class)
public class GameStart {

    private static void step(String text) {
        System.out.println("== " + text);
    }

    @Test
    public void start() {
        ShadowNativeApp.print = true;
        step("application created: " + RuntimeEnvironment.getApplication().getClass().getName());

        step("launcher activity: create, start, resume");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        AndroidGlView view = GameHost.glView(controller.get());

        step("surface created, then changed to 1080x1920");
        GameHost.surface(view, 1080, 1920);

        step("three frames");
        GameHost.frames(view, 3);

        step("pause");
        controller.pause();
        GameHost.onGlThread(view, () -> { });

        step("stop");
        controller.stop();
        GameHost.onGlThread(view, () -> { });
        step("game paused and stopped");
    }
}
