/*
 * Drives AndroidOfferwallProtocol's static entry points with a handle from link(). It checks the
 * callbacks ShadowOfferwallProtocol records as "listener event pointer values" strings. The config
 * helper lets each test vary the SDK key and the two child flags. Connectivity comes from
 * AdHost.online, and the privacy setters are checked through the SDK's log messages.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellelin.mobile.bridge.ObjectMapper;
import com.ellelin.mobile.utils.MemoryOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The offerwall jobs as native code runs them: through AndroidOfferwallProtocol's static entry
 * points, on the implementation the launcher registers, with the native callbacks recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOfferwallProtocol.class)
public class AndroidOfferwallProtocolTest {
    private final List<String> calls = ShadowOfferwallProtocol.CALLS;
    private AdHost host;
    private int handle;

    @Before
    public void setUp() {
        calls.clear();
        host = new AdHost();
        handle = AndroidOfferwallProtocol.link();
    }

    /**
     * Written in the order the protocol reads: a false null flag, SDK key, user, the two child
     * flags, a false flag, the int 1, and the placement name "offers".
     */
    private static byte[] config(String sdkKey, boolean childDirected, boolean childOrAgeUnknown) {
        MemoryOutputStream out = new MemoryOutputStream();
        out.writeBoolean(false);
        ObjectMapper.writeString(sdkKey, out);
        ObjectMapper.writeString("user", out);
        out.writeBoolean(childDirected);
        out.writeBoolean(childOrAgeUnknown);
        out.writeBoolean(false);
        out.writeInt(1);
        ObjectMapper.writeString("offers", out);
        return out.getByteArray();
    }

    @Test
    public void offerwallIsRequestedShownAndClosed() {
        AndroidOfferwallProtocol.init(handle, config("sdk-key", false, false), 1, 0);
        host.waitFor(calls, "init onSuccess 1");
        // Nothing has been requested yet, so the placement is not ready and show reports not ready
        // instead of opening.
        assertFalse(AndroidOfferwallProtocol.isOfferwallReady(handle, "offers"));
        AndroidOfferwallProtocol.showOfferwall(handle, "offers", 2, 0);
        host.waitFor(calls, "show onOfferwallNotReady 2 offers");

        AndroidOfferwallProtocol.requestOfferwall(handle, "offers", 3, 0);
        host.waitFor(calls, "request onSuccess 3 offers");
        assertTrue(AndroidOfferwallProtocol.isOfferwallReady(handle, "offers"));
        AndroidOfferwallProtocol.showOfferwall(handle, "offers", 4, 0);
        // Cancelling the shown dialog yields the closed callback for pointer 4.
        host.closeAdAfter(1);
        host.waitFor(calls, "show onOfferwallClosed 4 offers");

        // A placement the SDK does not know fails, and the test expects status code -1.
        AndroidOfferwallProtocol.requestOfferwall(handle, "unknown", 5, 0);
        host.waitFor(calls, "request onFailure 5 unknown -1");
    }

    @Test
    public void userIdNeedsAConnection() {
        host.online(false);
        // Init fails offline, and setUserId then fails with the not-connected message. Both
        // succeed once the device is back online and init is rerun with new pointers.
        AndroidOfferwallProtocol.init(handle, config("sdk-key", false, false), 1, 0);
        host.waitFor(calls, "init onFailure 1");
        AndroidOfferwallProtocol.setUserId(handle, "player-1", 2, 0);
        host.waitFor(calls, "userId onSetUserIdFailure 2 Tapjoy is not connected");

        host.online(true);
        AndroidOfferwallProtocol.init(handle, config("sdk-key", false, false), 3, 0);
        host.waitFor(calls, "init onSuccess 3");
        AndroidOfferwallProtocol.setUserId(handle, "player-1", 4, 0);
        host.waitFor(calls, "userId onSetUserIdSuccess 4");
    }

    @Test
    public void privacyFlagsReachTheSdk() {
        AndroidOfferwallProtocol.init(handle, config("sdk-key", true, true), 1, 0);
        AndroidOfferwallProtocol.setGdprApplies(handle, true);
        AndroidOfferwallProtocol.setUserConsent(handle, false);
        AndroidOfferwallProtocol.setCcpaCompliance(handle, true);

        List<String> sdk = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tapjoy")) {
            sdk.add(item.msg);
        }
        // Index checks pin the order: the two child flags from the config must be the SDK's first
        // two logged messages, ahead of the setters called after init.
        assertEquals(sdk.toString(), 0, sdk.indexOf("setBelowConsentAge(true)"));
        assertEquals(sdk.toString(), 1, sdk.indexOf("optOutAdvertisingID(true)"));
        assertTrue(sdk.toString(), sdk.contains("setSubjectToGDPR(true)"));
        // User consent false reaches the SDK as 0. The CCPA value goes to setUSPrivacy and must
        // not reach setUserConsent.
        assertTrue(sdk.toString(), sdk.contains("setUserConsent(0)"));
        assertTrue(sdk.toString(), sdk.contains("setUSPrivacy(1YY-)"));
        assertFalse(sdk.toString(), sdk.contains("setUserConsent(1YY-)"));
    }
}
