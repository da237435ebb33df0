/*
 * Runs the Facebook bridge inside a Robolectric GameActivity and logs each native callback of
 * AndroidFacebookApiProtocol through a shadow. The first test makes a series of calls, waits for
 * the GL thread with an empty task and compares the log. The second test checks the plugin-info
 * bytes and that link hands out a freed handle again.
 */
package com.ellelin.mobile.api.facebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ellelin.mobile.android.AndroidGlView;
import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.android.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Facebook bridge as the launcher registers it: answered by the project's dummy protocol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookBridgeTest.ShadowFacebookBridge.class)
public class FacebookBridgeTest {

    /**
     * Records the native callbacks of the Facebook bridge.
     */
    @Implements(AndroidFacebookApiProtocol.class)
    public static class ShadowFacebookBridge {
        /**
         * Static and shared, hence cleared in setUp. Each line holds the callback kind and the
         * pointers; other arguments, such as the token, are left out.
         */
        static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected static void InitListener_onSuccess(long pointer, long ctxPointer) {
            CALLS.add("init ok " + pointer + " " + ctxPointer);
        }

        @Implementation
        protected static void InitListener_onError(long pointer, long ctxPointer, String type, String message) {
            CALLS.add("init error " + pointer + " " + ctxPointer);
        }

        @Implementation
        protected static void LoginListener_onFail(long pointer, long ctxPointer) {
            CALLS.add("login fail " + pointer + " " + ctxPointer);
        }

        @Implementation
        protected static void LoginListener_onSuccess(long pointer, long ctxPointer, String token) {
            CALLS.add("login ok " + pointer + " " + ctxPointer);
        }

        @Implementation
        protected static void ProfileListener_onChanged(long pointer, long ctxPointer) {
            CALLS.add("profile " + pointer + " " + ctxPointer);
        }

        @Implementation
        protected static void DeepLinkListener_onFetchDeepLink(long pointer, long ctxPointer, String scheme, String host, String path, byte[] query) {
            CALLS.add("deep link " + pointer + " " + ctxPointer);
        }

        @Implementation
        protected static void DeepLinkListener_onFetchDeferredDeepLink(long pointer, long ctxPointer, String scheme, String host, String path, byte[] query) {
            CALLS.add("deferred deep link " + pointer + " " + ctxPointer);
        }
    }

    private AndroidGlView view;

    @Before
    public void setUp() {
        ShadowFacebookBridge.CALLS.clear();
        // The shadow only logs; the view is kept so that tests can wait on its GL thread.
        view = GameHost.glView(Robolectric.buildActivity(GameActivity.class).setup().get());
    }

    @Test
    public void initSucceedsLoginFailsAndListenersStayQuiet() {
        int handle = AndroidFacebookApiProtocol.link();

        AndroidFacebookApiProtocol.sdkInit(handle, 1, 2);
        AndroidFacebookApiProtocol.login(handle, 3, 4);
        AndroidFacebookApiProtocol.addListener(handle, 5, 6);
        AndroidFacebookApiProtocol.addDeepLinkListener(handle, 7, 8);
        AndroidFacebookApiProtocol.removeListener(handle, 5, 6);
        AndroidFacebookApiProtocol.removeDeepLinkListener(handle, 7, 8);
        // Posting an empty task to the GL thread and waiting for it lets the queued callbacks be
        // logged before the assertion reads CALLS.
        GameHost.onGlThread(view, () -> { });

        // Only sdkInit and login produce callbacks: init succeeds and login fails. Adding and
        // removing the profile and deep-link listeners logs nothing.
        assertEquals(Arrays.asList("init ok 1 2", "login fail 3 4"), ShadowFacebookBridge.CALLS);
    }

    @Test
    public void pluginInfoIsAnEmptySdkVersionAndFreedHandlesAreReused() {
        int first = AndroidFacebookApiProtocol.link();
        int second = AndroidFacebookApiProtocol.link();
        // Unlinking first frees its handle while second stays linked.
        AndroidFacebookApiProtocol.unlink(first);

        // The info is not null (false), then the version "": not null, byte count 0, no bytes.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0}, AndroidFacebookApiProtocol.getPluginInfo(second));
        // The next link hands back the freed handle rather than a new one.
        assertEquals(first, AndroidFacebookApiProtocol.link());
    }
}
