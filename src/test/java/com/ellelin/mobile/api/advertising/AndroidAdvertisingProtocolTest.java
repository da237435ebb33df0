/*
 * Calls AndroidAdvertisingProtocol's static entry points as native code does, with an int handle
 * from link() and a pointer pair per call. Results are read from the strings
 * ShadowAdvertisingProtocol records. The shared static record is cleared in setUp before the host
 * is built, or entries would carry over between tests. Within a test each call gets a distinct
 * pointer, so each wait can tell which call a callback answers. Privacy settings and the
 * integration check are verified through Robolectric's log instead of callbacks.
 */
package com.ellelin.mobile.api.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ellelin.mobile.plugin.playable.ads.PlayableAdsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The ad jobs as native code runs them: through AndroidAdvertisingProtocol's static entry points,
 * on the implementation the launcher registers, with the native callbacks recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdvertisingProtocol.class)
public class AndroidAdvertisingProtocolTest {
    private final List<String> calls = ShadowAdvertisingProtocol.CALLS;
    private AdHost host;
    private int handle;

    @Before
    public void setUp() {
        calls.clear();
        host = new AdHost();
        // Linked only after AdHost has launched the activity; this handle is passed to every entry
        // point below.
        handle = AndroidAdvertisingProtocol.link();
    }

    private void init(boolean autoRequesting) {
        // Pointer 1 names the init callback, and waiting for it means each test starts after init
        // has finished.
        AndroidAdvertisingProtocol.initAdvertising(handle, AdHost.advertisingConfig("app-key", autoRequesting), 1, 0);
        host.waitFor(calls, "onInitialized 1");
    }

    @Test
    public void rewardedVideoIsRewardedOnlyWhenWatchedToTheEndAndReportsItsRevenue() {
        init(false);
        // The revenue listener on pointer 2 stays registered over two shown ads, so two revenue
        // events are expected before it is removed.
        AndroidAdvertisingProtocol.addAdRevenueListener(handle, 2, 0);
        AndroidAdvertisingProtocol.setSegment(handle, "whales");
        assertFalse(AndroidAdvertisingProtocol.isRewardedOffersAvailable(handle));

        AndroidAdvertisingProtocol.askForRewardedOffer(handle, 3, 0);
        host.waitFor(calls, "onOffersAvailable 3 REWARD");
        assertTrue(AndroidAdvertisingProtocol.isRewardedOffersAvailable(handle));
        AndroidAdvertisingProtocol.playRewardedVideoAd(handle, 4, 0);
        // Five seconds is short of the end, so this play is aborted and not rewarded, yet it still
        // reports revenue carrying the segment set above.
        host.closeAdAfter(5);
        host.waitFor(calls, "onVideoAborted 4 REWARD");
        // The expected text holds, in order, the pointer, the demand source, whether an impression
        // id was present, the placement type, the placement and the segment, the fields
        // ShadowAdvertisingProtocol keeps.
        host.waitFor(calls, "onAdRevenueReceived 2 ironsource true rewarded_video rewarded-placement whales");

        AndroidAdvertisingProtocol.askForRewardedOffer(handle, 5, 0);
        host.waitFor(calls, "onOffersAvailable 5 REWARD");
        AndroidAdvertisingProtocol.playRewardedVideoAd(handle, 6, 0);
        // Fifteen seconds reaches the end, so this second play finishes.
        host.closeAdAfter(15);
        host.waitFor(calls, "onVideoFinished 6 REWARD");

        // The ad was used up: with none ready, a play is an error.
        AndroidAdvertisingProtocol.removeAdRevenueListener(handle, 2, 0);
        AndroidAdvertisingProtocol.playRewardedVideoAd(handle, 7, 0);
        host.waitFor(calls, "onVideoError 7 REWARD");
        // Only two revenue events arrive on pointer 2, one per shown ad; the failed play after
        // removal adds none.
        assertEquals(2, calls.stream().filter(c -> c.startsWith("onAdRevenueReceived 2 ")).count());
    }

    @Test
    public void interstitialIsOfferedOnlyOnlineAndPlaysOnce() {
        init(false);
        // With no network, the interstitial request answers not available rather than with an
        // error.
        host.online(false);
        AndroidAdvertisingProtocol.askForInterstitialOffer(handle, 3, 0);
        host.waitFor(calls, "onOffersNotAvailable 3 INTERSTITIAL");
        assertFalse(AndroidAdvertisingProtocol.isInterstitialOffersAvailable(handle));

        host.online(true);
        AndroidAdvertisingProtocol.askForInterstitialOffer(handle, 4, 0);
        host.waitFor(calls, "onOffersAvailable 4 INTERSTITIAL");
        assertTrue(AndroidAdvertisingProtocol.isInterstitialOffersAvailable(handle));
        AndroidAdvertisingProtocol.playInterstitialVideoAd(handle, 5, 0);
        host.closeAdAfter(1);
        host.waitFor(calls, "onVideoFinished 5 INTERSTITIAL");

        // A second play with no new request finds the interstitial used up and reports an error.
        AndroidAdvertisingProtocol.playInterstitialVideoAd(handle, 6, 0);
        host.waitFor(calls, "onVideoError 6 INTERSTITIAL");
    }

    @Test
    public void rewardedVideosLoadByThemselvesOnlyOnlineWhenAutoRequesting() {
        host.online(false);
        init(true);
        AndroidAdvertisingProtocol.askForRewardedOffer(handle, 3, 0);
        host.waitFor(calls, "onOffersNotAvailable 3 REWARD");

        // Manual loading reports a failed load as an error.
        init(false);
        AndroidAdvertisingProtocol.askForRewardedOffer(handle, 4, 0);
        host.waitFor(calls, "onOffersError 4 REWARD");
    }

    @Test
    public void adQualityFailsOnABadKeyThenStartsOnce() {
        // An empty app id fails with ILLEGAL_APP_ID and does not count as started: the next init
        // succeeds, and only the third reports ALREADY_INITIALIZED.
        AndroidAdvertisingProtocol.initAdQuality(handle, AdHost.advertisingConfig("", false), 1, 0);
        host.waitFor(calls, "onInitFailed 1 ILLEGAL_APP_ID");
        AndroidAdvertisingProtocol.initAdQuality(handle, AdHost.advertisingConfig("app-key", false), 2, 0);
        host.waitFor(calls, "onInitSuccess 2");
        AndroidAdvertisingProtocol.initAdQuality(handle, AdHost.advertisingConfig("app-key", false), 3, 0);
        host.waitFor(calls, "onInitFailed 3 ALREADY_INITIALIZED");
    }

    @Test
    public void advertisingIdIsStableAndTrackingIsNotLimited() {
        AndroidAdvertisingProtocol.requestIdfa(handle, 1, 0);
        AndroidAdvertisingProtocol.requestIdfa(handle, 2, 0);
        AndroidAdvertisingProtocol.requestLimitAdTracking(handle, 3, 0);
        host.waitFor(calls, "onAdTrackingReceived 3 false");
        // The tracking callback arriving does not mean both id callbacks have, so they are waited
        // for on their own.
        host.waitUntil(() -> idfa(1) != null && idfa(2) != null);
        assertEquals(36, idfa(1).length());
        assertEquals(idfa(1), idfa(2));
    }

    /**
     * Scans an array snapshot of the synchronized list, so callbacks added meanwhile cannot break
     * the loop. It returns the last space-separated token of the first match, or null while that
     * pointer has no id yet. The space after the pointer keeps 1 from matching 10 or 12.
     */
    private String idfa(long ptr) {
        for (String call : calls.toArray(new String[0])) {
            if (call.startsWith("onIdfaReceived " + ptr + " ")) {
                return call.substring(call.lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    @Test
    public void privacySettingsReachTheSdkAndTheIntegrationIsChecked() {
        AndroidAdvertisingProtocol.setGdprConsent(handle, true);
        AndroidAdvertisingProtocol.setCcpaCompliance(handle, true);
        AndroidAdvertisingProtocol.setSegment(handle, "whales");
        // Each setting is checked as a message the SDK logs under its tag, in any order.
        AndroidAdvertisingProtocol.validationHelper(handle);

        List<String> sdk = messages("IronSource");
        assertTrue(sdk.toString(), sdk.contains("setConsent(true)"));
        assertTrue(sdk.toString(), sdk.contains("setMetaData(do_not_sell, false)"));
        assertTrue(sdk.toString(), sdk.contains("setSegment(whales)"));
        assertTrue(messages("AdQuality").contains("setUserConsent(true)"));
        assertTrue(messages("IntegrationHelper").contains("android.permission.INTERNET - VERIFIED"));
    }

    /**
     * Message texts logged under one tag, in log order.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void playableEndsInWinLoseOrErrorThroughItsScreen() {
        // Each playable uses its own pointer. The third has no ending, so its page fails to load.
        // Its error text carries the failure description and code, and the impression id is null,
        // the last token.
        playable(1, page -> page.win("imp-1"));
        host.waitFor(calls, "onWin 1 imp-1");
        playable(2, page -> page.lose("imp-2"));
        host.waitFor(calls, "onLose 2 imp-2");
        playable(3, null);
        host.waitFor(calls, "onError 3 Playable https://ads.test/p3 failed to load: net::ERR_NAME_NOT_RESOLVED (-2) null");
    }

    /** Starts a playable and lets its page end the game, or fail to load when there is no ending. */
    private void playable(int ptr, Consumer<PlayableAdsActivity.PlayableInterface> ending) {
        String url = "https://ads.test/p" + ptr;
        AndroidAdvertisingProtocol.startPlayable(handle, url, ptr, 0);
        ShadowActivity game = shadowOf(host.activity);
        // Robolectric records an activity started for a result instead of launching it, so the
        // playable screen is built here from that intent.
        Intent started = game.getNextStartedActivityForResult().intent;
        PlayableAdsActivity screen = Robolectric.buildActivity(PlayableAdsActivity.class, started).setup().get();
        // The page is taken as the first child of the screen's content view.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        if (ending != null) {
            // Calls the object the page registered under the JavaScript name "playable", as the
            // page's script would.
            ending.accept((PlayableAdsActivity.PlayableInterface) shadowOf(page).getJavascriptInterface("playable"));
        } else {
            // Fires the WebViewClient error callback with code -2 and that description, the path
            // taken when there is no ending.
            shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        }
        // After the main looper runs, the screen must be finishing. Its result code and intent are
        // then handed back to the game activity, after which the caller waits for the win, lose or
        // error callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        game.receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
