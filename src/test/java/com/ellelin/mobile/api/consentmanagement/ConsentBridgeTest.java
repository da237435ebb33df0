/*
 * Runs the consent-management bridge inside a Robolectric GameActivity and checks what it reports,
 * through a shadow that logs each native callback as a line of text. Before each test, setUp
 * writes a settings entry and a ruleset entry into the "usercentrics" shared preferences. A test
 * then links a handle, calls setup or a form method, and calls settle before comparing the logged
 * lines. The getters are read straight after settle, so their values reflect the decisions the
 * callbacks have just reported.
 */
package com.ellelin.mobile.api.consentmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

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
 * The consent bridge as the launcher registers it, over the Usercentrics stand-in, whose settings
 * a test puts on the device as the SDK would have kept them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConsentBridgeTest.ShadowConsentBridge.class)
public class ConsentBridgeTest {

    /**
     * Records the native callbacks of the consent bridge; enums as their null flag and ordinal.
     */
    @Implements(AndroidConsentManagementProtocol.class)
    public static class ShadowConsentBridge {
        /**
         * Wrapped with Collections.synchronizedList so that adds and the copy taken in settle do
         * not interleave. Each entry is a space-joined line that the tests compare verbatim.
         */
        static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected static void ConsentSetupHandler_onSuccess(long ptr0, long ptr1, boolean collect, boolean required, String settingId) {
            // Only ptr0 goes into the line, so expectations such as "setup 1 ..." check the first
            // pointer the test passed and leave ptr1 unchecked.
            CALLS.add("setup " + ptr0 + " " + collect + " " + required + " " + settingId);
        }

        @Implementation
        protected static void ConsentSetupHandler_onFailure(long ptr0, long ptr1, byte[] error, String message) {
            // The error bytes are logged raw, so the expected text shows the null flag followed by
            // the four big-endian bytes of the ordinal.
            CALLS.add("failure " + ptr0 + " " + Arrays.toString(error) + " " + message);
        }

        @Implementation
        protected static void OnConsentFormDismissedCallback_onConsentFormDismissed(long ptr0, long ptr1, boolean collect, String settingId, byte[] interaction) {
            CALLS.add("dismissed " + ptr0 + " " + collect + " " + settingId + " " + Arrays.toString(interaction));
        }
    }

    /**
     * Encoded like the enums in the callbacks: a false null flag, then a big-endian int ordinal, 0
     * here and 1 below.
     */
    private static final byte[] RULESET_ID = {0, 0, 0, 0, 0};
    private static final byte[] SETTINGS_ID = {0, 0, 0, 0, 1};

    private GameActivity activity;
    private AndroidGlView view;

    @Before
    public void setUp() {
        // CALLS is static, so it is emptied first to keep one test's callbacks out of the next.
        ShadowConsentBridge.CALLS.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = GameHost.glView(activity);
        // commit writes synchronously, so the entries are in place before any test calls setup.
        // Ruleset R1 names S1 as its active settings, which is why a ruleset setup reports S1; S1
        // lists vendors 1 and 3.
        activity.getSharedPreferences("usercentrics", Context.MODE_PRIVATE).edit()
                .putString("settings/S1", "{\"services\": [\"maps\", \"ads\"], \"vendors\": [1, 3], \"adTechProviders\": [89]}")
                .putString("ruleset/R1", "{\"activeSettingsId\": \"S1\", \"bannerRequiredAtLocation\": true}")
                .commit();
    }

    /**
     * Lets the main thread run the SDK's answers, then waits for the native callbacks.
     */
    private List<String> settle() {
        // Idling the main looper first lets the work posted there run, so the callbacks it leads
        // to are queued before the empty GL-thread task is used to wait for them.
        shadowOf(Looper.getMainLooper()).idle();
        GameHost.onGlThread(view, () -> { });
        // Copying and then clearing means each settle returns only what arrived since the previous
        // call.
        List<String> calls = new ArrayList<>(ShadowConsentBridge.CALLS);
        ShadowConsentBridge.CALLS.clear();
        return calls;
    }

    @Test
    public void setupFailsWhenTheSettingsCannotBeHad() {
        int handle = AndroidConsentManagementProtocol.link();
        // S9 has no entry in the preferences written by setUp, so setup reports failure to the
        // first pointer, 1.
        AndroidConsentManagementProtocol.setup(handle, SETTINGS_ID, "S9", 5000, false, 1, 2);

        assertEquals(Collections.singletonList("failure 1 [0, 0, 0, 0, 0] No settings/S9 on this device"), settle());
    }

    @Test
    public void consentFormAcceptsAllAndTheGettersReadTheChoice() {
        int handle = AndroidConsentManagementProtocol.link();
        AndroidConsentManagementProtocol.setup(handle, SETTINGS_ID, "S1", 5000, false, 1, 2);
        assertEquals(Collections.singletonList("setup 1 true false S1"), settle());
        assertTrue(AndroidConsentManagementProtocol.shouldCollectConsent(handle));
        assertEquals("", AndroidConsentManagementProtocol.getTcfConsentString(handle));
        assertFalse(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "maps"));
        // The vendors have no decision yet, which counts as refused.
        assertFalse(AndroidConsentManagementProtocol.isAllVendorsAccepted(handle));

        AndroidConsentManagementProtocol.showConsentForm(handle, 3, 4);

        // The form answers to its own pointer, 3, not to the pointers given at setup.
        assertEquals(Collections.singletonList("dismissed 3 false S1 [0, 0, 0, 0, 1]"), settle());
        assertTrue(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "maps"));
        assertFalse(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "unknown"));
        assertTrue(AndroidConsentManagementProtocol.isAllVendorsAccepted(handle));
        // The expected "101" has a 1 at positions 1 and 3, the vendor ids listed in S1, and a 0 at
        // position 2.
        assertEquals("101", AndroidConsentManagementProtocol.getChoicesFor(handle, "IABTCF_VendorConsents"));
        // The TCF string is expected to be the URL-safe Base64 of that same vendor string, with no
        // padding and no line wrapping.
        assertEquals(Base64.encodeToString("101".getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                AndroidConsentManagementProtocol.getTcfConsentString(handle));
    }

    @Test
    public void rulesetSetupThenSettingsFormSavesAsShownAndHideAnswersNothing() {
        int handle = AndroidConsentManagementProtocol.link();
        AndroidConsentManagementProtocol.setup(handle, RULESET_ID, "R1", 5000, true, 1, 2);
        // Setting up from the ruleset id with R1 reports S1 as the settingId, and required as true
        // from R1's bannerRequiredAtLocation.
        assertEquals(Collections.singletonList("setup 1 true true S1"), settle());
        assertTrue(AndroidConsentManagementProtocol.consentRequiredAtLocation(handle));

        AndroidConsentManagementProtocol.showSettingsForm(handle, 3, 4);
        // Saving the settings form as shown leaves "ads" and the vendors refused. Its interaction
        // bytes end in 2, where accepting all ended in 1.
        assertEquals(Collections.singletonList("dismissed 3 false S1 [0, 0, 0, 0, 2]"), settle());
        assertFalse(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "ads"));
        assertFalse(AndroidConsentManagementProtocol.isAllVendorsAccepted(handle));

        AndroidConsentManagementProtocol.showConsentForm(handle, 5, 6);
        // Hiding straight after showing means the dismiss callback never fires, so settle returns
        // nothing and the earlier refusal of "ads" stands.
        AndroidConsentManagementProtocol.hidePresentedForm(handle);
        assertEquals(Collections.emptyList(), settle());
        assertFalse(AndroidConsentManagementProtocol.getConsentForTemplateId(handle, "ads"));
    }

    @Test
    public void ccpaOptOutIsStoredAndResetForgetsTheDecisions() {
        int handle = AndroidConsentManagementProtocol.link();
        AndroidConsentManagementProtocol.setup(handle, SETTINGS_ID, "S1", 5000, false, 1, 2);
        settle();

        AndroidConsentManagementProtocol.saveOptOutForCCPA(handle, true);
        // After the opt-out, the US privacy choice is stored and shouldCollectConsent turns false.
        assertEquals("1YYN", AndroidConsentManagementProtocol.getChoicesFor(handle, "IABUSPrivacy_String"));
        assertFalse(AndroidConsentManagementProtocol.shouldCollectConsent(handle));

        // Reset answers with a setup-shaped callback at the new pointer 7, and afterwards the
        // stored privacy string is empty again.
        AndroidConsentManagementProtocol.resetConsentState(handle, 7, 8);
        assertEquals(Collections.singletonList("setup 7 true false S1"), settle());
        assertEquals("", AndroidConsentManagementProtocol.getChoicesFor(handle, "IABUSPrivacy_String"));
    }
}
