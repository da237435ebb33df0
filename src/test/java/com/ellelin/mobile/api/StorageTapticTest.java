/*
 * Checks, through their static link handles after a GameActivity is set up, the storage bridge's
 * directory getters and the taptic bridge's seven haptic patterns. The storage test makes the
 * first external files directory look like a mounted, removable, non-emulated card, so writable
 * paths are expected; once storage reads as removed, both external getters must give null. The
 * haptic test resets the shadow vibrator before each pattern and gathers a duration-plus-pattern
 * string for each. Seven distinct strings mean no two patterns vibrate alike.
 */
package com.ellelin.mobile.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.VibratorManager;

import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.api.storage.AndroidStorageApiProtocol;
import com.ellelin.mobile.api.taptic.AndroidTapticApiProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntConsumer;

/**
 * Storage directories and haptics through their bridges, as the start registers them.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTapticTest {
    private GameActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Null is checked first, so a missing directory fails as an assertion rather than a
     * NullPointerException from File.
     */
    private static void assertWritable(String path) {
        assertNotNull(path);
        assertTrue(new File(path).canWrite());
    }

    @Test
    public void directoriesAreWritable() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = activity.getExternalFilesDirs(null)[0];
        // Marking the first external directory removable and not emulated makes it count as a card
        // for getSDCardDir.
        ShadowEnvironment.setExternalStorageEmulated(card, false);
        ShadowEnvironment.setExternalStorageRemovable(card, true);
        int handle = AndroidStorageApiProtocol.link();

        // getCacheDir is expected to answer with the internal files directory.
        assertEquals(activity.getFilesDir().getAbsolutePath(), AndroidStorageApiProtocol.getCacheDir(handle));
        assertWritable(AndroidStorageApiProtocol.getExternalFilesDir(handle));
        assertWritable(AndroidStorageApiProtocol.getSDCardDir(handle));
        // The card path must end with the package name.
        assertTrue(AndroidStorageApiProtocol.getSDCardDir(handle).endsWith(activity.getPackageName()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, both external getters answer null.
        assertNull(AndroidStorageApiProtocol.getExternalFilesDir(handle));
        assertNull(AndroidStorageApiProtocol.getSDCardDir(handle));
        AndroidStorageApiProtocol.unlink(handle);
    }

    @Test
    public void eachHapticPatternVibrates() {
        VibratorManager manager = (VibratorManager) activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
        // The default vibrator from VibratorManager is the one each pattern is expected to drive.
        ShadowVibrator vibrator = shadowOf(manager.getDefaultVibrator());
        int handle = AndroidTapticApiProtocol.link();
        IntConsumer[] patterns = {AndroidTapticApiProtocol::error, AndroidTapticApiProtocol::heavy,
                AndroidTapticApiProtocol::light, AndroidTapticApiProtocol::medium,
                AndroidTapticApiProtocol::selection, AndroidTapticApiProtocol::success,
                AndroidTapticApiProtocol::warning};
        Set<String> effects = new HashSet<>();
        for (IntConsumer pattern : patterns) {
            // Resetting clears the previous pattern's vibration, so isVibrating and the recorded
            // values reflect only this pattern.
            ShadowVibrator.reset();
            pattern.accept(handle);
            assertTrue(vibrator.isVibrating());
            // Duration and pattern together form the key, so patterns differing in either count as
            // distinct.
            effects.add(vibrator.getMilliseconds() + " " + java.util.Arrays.toString(vibrator.getPattern()));
        }
        // Seven patterns and seven distinct keys: no two produced the same vibration.
        assertEquals(7, effects.size());
        AndroidTapticApiProtocol.unlink(handle);
    }
}
