/*
 * Checks the Firebase analytics bridge under Robolectric by calling the static
 * AndroidFirebaseAnalyticsProtocol methods with a linked handle, then reading fields off
 * FirebaseAnalytics.getInstance(activity) by reflection to see what was recorded. Each test gets a
 * fresh GameActivity and a handle that is linked and initialized in setUp and unlinked in
 * tearDown. Event parameters are built as a string map and passed to the bridge as the byte array
 * ObjectMapper produces.
 */
package com.ellelin.mobile.api.firebase.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.ellelin.mobile.android.GameActivity;
import com.ellelin.mobile.bridge.ObjectMapper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAnalyticsTest {
    private GameActivity activity;
    private int handle;

    @Before
    public void setUp() {
        // setup() takes the activity through its create, start and resume steps before any bridge
        // call is made.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Every protocol call in a test passes this handle, and initSDK runs once here so each
        // test starts with an initialized SDK.
        handle = AndroidFirebaseAnalyticsProtocol.link();
        AndroidFirebaseAnalyticsProtocol.initSDK(handle);
    }

    @After
    public void tearDown() {
        AndroidFirebaseAnalyticsProtocol.unlink(handle);
    }

    /**
     * What the analytics stand-in keeps to send.
     */
    private <T> T sent(String what) {
        // The field is read by name through reflection, and the cast to T is unchecked, so a type
        // argument that doesn't match the field's real type fails only where the value is used.
        return ReflectionHelpers.getField(FirebaseAnalytics.getInstance(activity), what);
    }

    private List<String> eventNames() {
        List<String> names = new ArrayList<>();
        // Each recorded event is a Bundle whose name sits under "event_name", so the returned list
        // keeps the order in which events were recorded.
        for (Bundle event : this.<List<Bundle>>sent("events")) {
            names.add(event.getString("event_name"));
        }
        return names;
    }

    /**
     * params are flat key and value pairs, so an odd count makes params[i + 1] throw;
     * LinkedHashMap keeps them in the order given.
     */
    private void logEvent(String name, String... params) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        AndroidFirebaseAnalyticsProtocol.logEvent(handle, name, ObjectMapper.convert_StringToStringMap_To_ByteArray(map));
    }

    @Test
    public void logsEventsWithPriceAndValueAsNumbersWhileCollectionIsOn() {
        // "1.99" and "3" go in as strings but are read back with getDouble, so the bridge must
        // store price and value as numbers while item stays a string.
        logEvent("purchase", "price", "1.99", "value", "3", "item", "chest");
        Bundle purchase = this.<List<Bundle>>sent("events").get(0);
        assertEquals(1.99, purchase.getDouble("price"), 0);
        assertEquals(3.0, purchase.getDouble("value"), 0);
        assertEquals("chest", purchase.getString("item"));

        // level_up is logged while collection is off and is absent from the final list even after
        // collection is turned back on, so it is dropped rather than replayed.
        AndroidFirebaseAnalyticsProtocol.setAnalyticsCollectionEnabled(handle, false);
        logEvent("level_up");
        AndroidFirebaseAnalyticsProtocol.setAnalyticsCollectionEnabled(handle, true);
        logEvent("tutorial_done");
        assertEquals(List.of("purchase", "tutorial_done"), eventNames());
    }

    @Test
    public void predictionEventIsLoggedWhenItsRemoteValueIsTrue() {
        AndroidFirebaseAnalyticsProtocol.logPredictionEvent(handle, "chest_offer", "offer_chest");
        AndroidFirebaseAnalyticsProtocol.logPredictionEvent(handle, "energy_offer", "offer_energy");
        AndroidFirebaseAnalyticsProtocol.logPredictionEvent(handle, "unknown_offer", "offer_unknown");
        // The prediction checks finish on the main looper, so it is idled before asserting; only
        // offer_chest is expected, meaning only chest_offer resolves to true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("offer_chest"), eventNames());
    }

    @Test
    public void userIdConsentAndReset() {
        AndroidFirebaseAnalyticsProtocol.setUserId(handle, "u-1");
        // The first flag becomes AD_STORAGE GRANTED and the second ANALYTICS_STORAGE DENIED, as
        // the consent map asserted below shows.
        AndroidFirebaseAnalyticsProtocol.setConsent(handle, true, false);
        logEvent("login");
        assertEquals("u-1", sent("userId"));
        assertEquals(Map.of(ConsentType.AD_STORAGE, ConsentStatus.GRANTED, ConsentType.ANALYTICS_STORAGE, ConsentStatus.DENIED),
                sent("consent"));

        // A reset clears both the stored user id and the recorded events.
        AndroidFirebaseAnalyticsProtocol.resetAnalyticsData(handle);
        assertNull(sent("userId"));
        assertTrue(eventNames().isEmpty());
    }

    @Test
    public void linkingAnotherInstanceKeepsTheFirstOneWorking() {
        // The test logs through the first handle after a second link and still sees the event; the
        // finally block unlinks the extra handle even when an assertion fails.
        int second = AndroidFirebaseAnalyticsProtocol.link();
        try {
            logEvent("login");
            assertEquals(List.of("login"), eventNames());
        } finally {
            AndroidFirebaseAnalyticsProtocol.unlink(second);
        }
    }

    @Test
    public void facadeSupportsOnlyItsOwnKind() {
        DummyFirebaseAnalyticsApi dummy = new DummyFirebaseAnalyticsApi();
        // haveSupport answers true only for FirebaseAnalyticsApi.class and false for
        // DummyFirebaseAnalyticsApi.class.
        assertTrue(dummy.haveSupport(FirebaseAnalyticsApi.class));
        assertFalse(dummy.haveSupport(DummyFirebaseAnalyticsApi.class));
    }
}
