/*
 * Checks the NativeApp static bridge for private files, bundled assets, shared preferences and
 * device info, with ShadowNativeApp standing in for the native methods. setUp launches a real
 * GameActivity before each test. Each test then calls NativeApp statics and reads the results back
 * through NativeApp itself, or through a fresh AndroidPreferences that rereads stored values.
 */
package com.ellelin.mobile.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Private files, assets, preferences and device info as the engine reads them (jobs 7-10).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeApp.class)
public class FilesPrefsInfoTest {
    /**
     * Kept so tests can reach its content resolver, package path and a Context for new
     * AndroidPreferences instances.
     */
    private GameActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void savedDataLoadsBackInOrderAndRemoves() throws InterruptedException {
        // Saves are not read back at once. The test writes an empty "marker" file last and waits
        // for it, so it depends on saves finishing in the order they were made.
        NativeApp.saveData("save.bin", new byte[] {1, 2, 3});
        byte[] last = {4, 5};
        NativeApp.saveData("save.bin", last);
        last[0] = 9;
        NativeApp.saveData("marker", new byte[0]);
        // Polls at most 100 times at 50 ms, about 5 s. If the marker never shows up, the loop just
        // ends and the asserts below report the failure.
        for (int i = 0; i < 100 && !NativeApp.fileExists("marker"); i++) {
            Thread.sleep(50);
        }

        // The second save replaces the first, so neither {1, 2, 3} nor an appended {1, 2, 3, 4, 5}
        // is read back.
        assertArrayEquals(new byte[] {4, 5}, NativeApp.loadData("save.bin"));
        NativeApp.removeFile("save.bin");
        assertFalse(NativeApp.fileExists("save.bin"));
        // Loading a file that is missing yields an empty array rather than null.
        assertArrayEquals(new byte[0], NativeApp.loadData("save.bin"));
        // Developer toasts are off in this build.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void assetsLoadAndEncryptedOnesFailClearly() {
        // Passing false reads the asset's bytes as they are, trailing newline included.
        assertEquals("hello asset\n", new String(NativeApp.loadAsset("data/hello.txt", false)));
        assertTrue(NativeApp.assetExists("data/hello.txt"));
        assertFalse(NativeApp.assetExists("data/none.txt"));

        // Asking to decrypt a plain asset must fail. The AssertionError on the next line is an
        // Error, not a RuntimeException, so the catch below does not swallow it if no exception
        // was thrown.
        try {
            NativeApp.loadAsset("data/hello.txt", true);
            throw new AssertionError("encrypted read passed");
        } catch (RuntimeException e) {
            // The failure must wrap an IOException whose message names decryption, so callers can
            // tell it apart from a missing asset.
            assertTrue(e.getCause() instanceof IOException);
            assertTrue(e.getCause().getMessage().contains("decryption"));
        }
    }

    @Test
    public void preferencesPersistExceptProfilingKeys() {
        NativeApp.putSharedPrefsString("name", "Ann");
        NativeApp.putSharedPrefsBoolean("sound", true);
        // Keys starting with PROF_ are checked against ordinary keys: they can be read in the same
        // process but must not reach storage.
        NativeApp.putSharedPrefsString("PROF_FPS", "60");
        NativeApp.putSharedPrefsBoolean("PROF_GC", true);
        assertEquals("60", NativeApp.getSharedPrefsString("PROF_FPS", null));

        // A new AndroidPreferences rereads storage, so it only sees what was persisted. That is
        // why the PROF_ keys come back as their defaults here.
        AndroidPreferences fresh = new AndroidPreferences(activity);
        assertEquals("Ann", fresh.getStringPreference("name", null));
        assertTrue(fresh.getBooleanPreference("sound", false));
        assertNull(fresh.getStringPreference("PROF_FPS", null));
        assertFalse(fresh.getBooleanPreference("PROF_GC", false));

        NativeApp.removePrefs("name");
        // After removal the supplied default "none" is returned, not an empty string.
        assertEquals("none", new AndroidPreferences(activity).getStringPreference("name", "none"));
    }

    @Test
    public void deviceAndAppInfo() {
        // The device id is derived from ANDROID_ID, so it is set before any info is read.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        List<String> info = Arrays.asList(NativeApp.getInfo());
        // getInfo returns a flat array of alternating keys and values. Its length is therefore
        // even, and a key's value sits at the key's index plus one.
        assertEquals(0, info.size() % 2);
        assertEquals("android", info.get(info.indexOf("platform.name") + 1));
        assertEquals("1.61", NativeApp.getInfoByKey("android.version.name"));
        assertNull(NativeApp.getInfoByKey("no.such.key"));

        // Expected id: the String hash of ANDROID_ID widened to long forms the UUID's high half,
        // and the bitwise NOT of that value shifted left 16 forms the low half.
        long id = "a1b2c3".hashCode();
        assertEquals(new java.util.UUID(id, ~(id << 16)).toString(), NativeApp.getDeviceId());
        assertEquals(Locale.getDefault().toString(), NativeApp.getLocale());
        assertEquals(Locale.getDefault().getLanguage(), NativeApp.getDefaultLanguage());
        assertEquals(TimeZone.getDefault().getRawOffset(), NativeApp.getTimeZoneRawOffset());
        assertEquals(NativeApp.getTimeZone(), NativeApp.getInfoByKey("device.timezone"));
        assertEquals("1.61", NativeApp.getAppVersion());
        assertEquals(activity.getPackageCodePath(), NativeApp.getApkPath());
    }
}
