/*
 * Drives a launched game activity for the advertising tests. waitUntil pumps the Robolectric main
 * looper and the GL thread in a loop until a condition holds, and fails after ten seconds.
 * closeAdAfter advances the main looper's clock and then cancels the latest dialog. online
 * switches the active network on and off. The activity, its GL view and the network active at
 * launch are captured once at construction, so online(true) puts back that same network.
 */
package com.ellelin.mobile.api.advertising;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The launched game for the ad tests: runs the main thread and the GL thread until a native
 * callback arrives, closes the shown ad, and takes the device off line.
 */
final class AdHost {
    final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    final AndroidGlView view = GameHost.glView(activity);
    private final ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
    /**
     * Kept so that online(true) can restore the launch-time network after online(false) has
     * replaced it with null.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    void waitFor(List<String> calls, String expected) {
        waitUntil(() -> calls.contains(expected), "no " + expected + " in " + calls);
    }

    void waitUntil(BooleanSupplier done) {
        waitUntil(done, "timed out");
    }

    private void waitUntil(BooleanSupplier done, String failure) {
        // The deadline is wall-clock time, ten seconds ahead. The condition is checked before each
        // pump, so a condition that is already true returns without pumping.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(failure);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Each pass also runs an empty task on the GL thread, not only the main looper, since
            // the awaited callbacks are recorded from work on either thread.
            GameHost.onGlThread(view, () -> { });
        }
    }

    /** Lets the shown ad play for the given time, then closes it the way the user does. */
    void closeAdAfter(int seconds) {
        // Idling first lets the dialog that the play posted appear before it is fetched. The
        // seconds then decide the outcome in the tests: 5 ends a rewarded video as aborted, and 15
        // ends it as finished.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ad.cancel();
    }

    void online(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Fields are written in the order the protocol reads them: a false null flag (decode treats a
     * leading true as null), then app id, segment, user, two false flags, the auto-requesting
     * flag, and the rewarded and interstitial placement names.
     */
    static byte[] advertisingConfig(String appId, boolean autoRequesting) {
        MemoryOutputStream out = new MemoryOutputStream();
        out.writeBoolean(false);
        ObjectMapper.writeString(appId, out);
        ObjectMapper.writeString("segment", out);
        ObjectMapper.writeString("user", out);
        out.writeBoolean(false);
        out.writeBoolean(false);
        out.writeBoolean(autoRequesting);
        ObjectMapper.writeString("rewarded-placement", out);
        ObjectMapper.writeString("interstitial-placement", out);
        return out.getByteArray();
    }
}
