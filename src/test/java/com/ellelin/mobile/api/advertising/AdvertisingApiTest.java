/*
 * Exercises the Java AdvertisingApi facade, built over the launcher's ad implementation for the
 * host activity, and the ExternalVideoAdapter on top of it. Every listener callback is recorded as
 * a "name event TYPE" string in one list. The host pumps until that list reaches an expected size,
 * and then the whole list is compared, so both order and the absence of extra callbacks are
 * checked. A new AdHost per test gives each test its own activity.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelin.mobile.api.advertising.adapters.ExternalVideoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The Java facades over the launcher's advertising implementation: lazy init, coalescing, and the
 * adapter's availability gate.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingApiTest {
    /**
     * Synchronized because listeners append from the main or GL thread while the test thread polls
     * the size.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final AdvertisingConfig config = new AdvertisingConfig.Builder("app-key").build();
    private AdHost host;
    private AdvertisingApi api;

    @Before
    public void setUp() {
        host = new AdHost();
        api = new AdvertisingApi(new com.ellelin.mobile.api.ad.AdvertisingApi(host.activity));
    }

    @Test
    public void callersWaitForOneInitAndShareOneRequestAndOnePlay() {
        // Both requests are issued before anything is pumped. The init callback still comes first,
        // and each requester gets its own available callback, which gives exactly three entries.
        api.initialize(config, () -> results.add("initialized"));
        api.requestAd(new Recorder("a"));
        api.requestAd(new Recorder("b"));
        host.waitUntil(() -> results.size() == 3);
        assertEquals(Arrays.asList("initialized", "a available REWARD", "b available REWARD"), results);

        // Cleared so that the play phase counts only its own two callbacks.
        results.clear();
        api.playAd(new Recorder("a"));
        api.playAd(new Recorder("b"));
        // Fifteen seconds counts as watched to the end, so both waiting players are told finished,
        // not aborted.
        host.closeAdAfter(15);
        host.waitUntil(() -> results.size() == 2);
        assertEquals(Arrays.asList("a finished REWARD", "b finished REWARD"), results);
    }

    @Test
    public void adQualityStartedElsewhereCountsAsStarted() {
        api.initialize(config, () -> { });
        api.initAdQuality(new Recorder("first"));
        host.waitUntil(() -> results.size() == 1);
        // A second facade over a new launcher implementation for the same activity. Its ad-quality
        // init must still report started, although the first facade already started it.
        AdvertisingApi second = new AdvertisingApi(new com.ellelin.mobile.api.ad.AdvertisingApi(host.activity));
        second.initialize(config, () -> { });
        second.initAdQuality(new Recorder("second"));
        host.waitUntil(() -> results.size() == 2);
        assertEquals("second started", results.get(1));
        assertTrue(second.isAdQualityInitialized());
    }

    @Test
    public void adapterPlaysOnlyAnAvailableAdAndNamesItsSource() {
        ExternalVideoAdapter adapter = new ExternalVideoAdapter(api, config);
        Recorder listener = new Recorder("a");
        adapter.addAdListener(listener);
        adapter.initialize(() -> results.add("initialized"));
        host.waitUntil(() -> results.size() == 1);
        // Played before any request: the adapter reports unavailable instead of showing an ad,
        // which is the second recorded entry.
        adapter.playAd(listener);
        adapter.requestAd();
        // Three entries: initialized, unavailable, then available from the request.
        host.waitUntil(() -> results.size() == 3);
        adapter.playAd(listener);
        host.closeAdAfter(15);
        host.waitUntil(() -> results.size() == 5);
        // The last entry comes through the source-taking onVideoFinished overload, which puts the
        // source "external" between the event and the type.
        assertEquals(Arrays.asList("initialized", "a unavailable REWARD", "a available REWARD",
                "a started REWARD", "a finished external REWARD"), results);
    }

    /**
     * One recorder implements every listener interface, so the same object fits any call.
     * OfferListener and AdListener offer callbacks write the same words, except that
     * onOffersNotAvailable writes "not available" and onOfferUnavailable writes "unavailable". The
     * video overloads that take a source add it before the type.
     */
    private final class Recorder implements OfferListener, VideoListener, AdQualityListener, AdListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        private void add(String result) {
            results.add(name + " " + result);
        }

        @Override public void onOffersAvailable(AdvertisingTypes type) { add("available " + type); }
        @Override public void onOffersNotAvailable(AdvertisingTypes type) { add("not available " + type); }
        @Override public void onOffersError(AdvertisingTypes type) { add("offer error " + type); }
        @Override public void onVideoFinished(AdvertisingTypes type) { add("finished " + type); }
        @Override public void onVideoAborted(AdvertisingTypes type) { add("aborted " + type); }
        @Override public void onVideoError(AdvertisingTypes type) { add("error " + type); }
        @Override public void onInitSuccess() { add("started"); }
        @Override public void onInitFailed(AdQualityErrorTypes type, String description) { add("failed " + type); }
        @Override public void onVideoStarted(AdvertisingTypes type) { add("started " + type); }
        @Override public void onVideoFinished(String source, AdvertisingTypes type) { add("finished " + source + " " + type); }
        @Override public void onVideoAborted(String source, AdvertisingTypes type) { add("aborted " + source + " " + type); }
        @Override public void onVideoError(String source, AdvertisingTypes type) { add("error " + source + " " + type); }
        @Override public void onOfferAvailable(AdAdapter source, AdvertisingTypes type) { add("available " + type); }
        @Override public void onOfferUnavailable(AdAdapter source, AdvertisingTypes type) { add("unavailable " + type); }
        @Override public void onOfferError(AdAdapter source, AdvertisingTypes type) { add("offer error " + type); }
    }
}
