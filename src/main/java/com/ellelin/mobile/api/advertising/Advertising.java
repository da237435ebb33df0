/*
 * Sends rewarded, interstitial and playable ad calls to one ad adapter, an AdvertisingApi and a
 * PlayableAdsController. setAdapter must run before any method that uses currentAdAdapter; until
 * then those calls throw NullPointerException, and isInitialized shows whether it has run. Each
 * play method saves whether music was muted and then silences audio. It passes a wrapping listener
 * that forwards the outcome only while the game session is valid, then restores the saved music
 * state in every case. A rewarded video that aborts or fails after playing at least
 * adRequiredDurationMs is reported to the caller as finished.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.NetworkApi;
import com.ellelin.mobile.api.advertising.adapters.AbstractVideoAdapter;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsController;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsEntry;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsListRequest;
import com.ellelin.mobile.api.advertising.playable.PlayableAdsListener;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.utils.time.Time;

import java.util.List;
import java.util.Locale;

public final class Advertising {

    private final AdvertisingApi advertisingApi;

    private final PlayableAdsController playableAdsController;
    private final AudioDuringAdsHandler audioHandler;
    private final GameSessionHandler gameSessionHandler;

    /**
     * Null until setAdapter is called; each later call replaces it.
     */
    private AdAdapter currentAdAdapter;

    /**
     * Minimum playing time, in milliseconds, after which an aborted or failed rewarded video still
     * counts as finished.
     */
    private final long adRequiredDurationMs;

    public Advertising(NetworkApi networkApi, AdvertisingApi advertisingApi, AudioDuringAdsHandler audioHandler,
                       GameSessionHandler gameSessionHandler, long adRequiredDurationMs, String playableAdsConfig) {
        this.advertisingApi = advertisingApi;

        this.playableAdsController = new PlayableAdsController(networkApi, advertisingApi, playableAdsConfig);
        // The playable controller is built and initialized in the constructor, so playable calls
        // do not depend on setAdapter.
        playableAdsController.initialize();

        this.audioHandler = audioHandler;

        this.gameSessionHandler = gameSessionHandler;
        this.adRequiredDurationMs = adRequiredDurationMs;
    }

    /**
     * Mutes music first and then stops all sounds; restoreAudio reverses this with the saved flag.
     */
    private void disableAudio() {
        audioHandler.setMusicMuted(true);
        audioHandler.stopAll();
    }

    /**
     * Puts back the muted state saved before the ad, not a fixed value, so a player who had music
     * muted keeps it muted.
     */
    private void restoreAudio(boolean isMusicMuted) {
        audioHandler.setMusicMuted(isMusicMuted);
        audioHandler.startAll();
    }

    public void addAdListener(AdListener listener) {
        currentAdAdapter.addAdListener(listener);
    }

    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        currentAdAdapter.addAdRevenueListener(adRevenueListener);
    }

    public String getAdSource() {
        return currentAdAdapter.getAdSource();
    }

    public PlayableAdsEntry getPlayableAdsEntry(List<String> shownPlayables, String playableAdsName,
                                                PlayableAdsListRequest.RequestListener requestListener) {
        return playableAdsController.getPlayableAdsEntry(shownPlayables, playableAdsName, requestListener);
    }

    public void initAdQuality(AdQualityListener listener) {
        advertisingApi.initAdQuality(listener);
    }

    public boolean isAdAvailable() {
        return currentAdAdapter.isAdAvailable();
    }

    public boolean isAdQualityInitialized() {
        return advertisingApi.isAdQualityInitialized();
    }

    /**
     * True once setAdapter has stored an adapter, even if that adapter's initialization has not
     * reported back yet.
     */
    public boolean isInitialized() {
        return currentAdAdapter != null;
    }

    public boolean isInterstitialAdAvailable() {
        return currentAdAdapter.isInterstitialAdAvailable();
    }

    public void playInterstitialVideoAd(AdListener resultListener) {
        // Read before disableAudio, which sets music muted; reading it afterwards would always
        // save true and leave music muted after the ad.
        final boolean isMusicMutedBeforeStart = audioHandler.isMusicMuted();
        disableAudio();
        currentAdAdapter.playInterstitialAd(new AdListener.Default() {
            @Override
            public void onVideoAborted(String source, AdvertisingTypes type) {
                // If the session is no longer valid, the outcome is dropped, but audio is still
                // restored.
                if (gameSessionHandler.isGameSessionValid()) {
                    resultListener.onVideoAborted(source, type);
                }
                restoreAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoError(String source, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    resultListener.onVideoError(source, type);
                }
                restoreAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoFinished(String source, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    resultListener.onVideoFinished(source, type);
                }
                restoreAudio(isMusicMutedBeforeStart);
            }
        });
    }

    public void playVideoAd(AdListener resultListener) {
        final boolean isMusicMutedBeforeStart = audioHandler.isMusicMuted();
        disableAudio();
        currentAdAdapter.playAd(new AdListener.Default() {

            // Stays 0 if onVideoStarted never arrives, so the elapsed time is then taken as 0.
            long timeStart;

            @Override
            public void onVideoStarted(AdvertisingTypes type) {
                timeStart = Time.now();
            }

            @Override
            public void onVideoAborted(String source, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    Time.update();
                    long timeNow = Time.now();
                    // Example: with adRequiredDurationMs 30000, a start at 1000 and an abort at
                    // 32000 give 31000 elapsed, which reports finished; an abort at 20000 gives
                    // 19000, which reports aborted. If adRequiredDurationMs is 0, even a video
                    // that never started reports finished.
                    long timeElapsed = timeStart == 0 ? 0 : timeNow - timeStart;
                    if (timeElapsed >= adRequiredDurationMs) {
                        resultListener.onVideoFinished(source, type);
                    } else {
                        resultListener.onVideoAborted(source, type);
                    }
                }
                restoreAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoError(String source, AdvertisingTypes type) {
                if (gameSessionHandler.isGameSessionValid()) {
                    long timeNow = Time.now();
                    long timeElapsed = timeStart == 0 ? 0 : timeNow - timeStart;
                    // Applies the same duration rule to errors, so a failure after enough playing
                    // time is reported as finished rather than as an error.
                    if (timeElapsed >= adRequiredDurationMs) {
                        resultListener.onVideoFinished(source, type);
                    } else {
                        resultListener.onVideoError(source, type);
                    }
                }
                restoreAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onVideoFinished(String source, AdvertisingTypes type) {
                // A normal finish is forwarded as is, with no duration check.
                if (gameSessionHandler.isGameSessionValid()) {
                    resultListener.onVideoFinished(source, type);
                }
                restoreAudio(isMusicMutedBeforeStart);
            }
        });
    }

    public void removeAdListener(AdListener listener) {
        currentAdAdapter.removeAdListener(listener);
    }

    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        currentAdAdapter.removeAdRevenueListener(adRevenueListener);
    }

    public void requestAd() {
        currentAdAdapter.requestAd();
    }

    public void requestIdfa(AdSettingsListener listener) {
        advertisingApi.requestIdfa(listener);
    }

    public void requestInterstitialAd() {
        currentAdAdapter.requestInterstitialAd();
    }

    public void setAdapter(AbstractVideoAdapter currentAdAdapter, InitializationListener listener) {
        // Stored before initialize is called, so isInitialized returns true and calls reach the
        // adapter while initialization is still running; the listener receives the initialization
        // result.
        this.currentAdAdapter = currentAdAdapter;
        currentAdAdapter.initialize(listener);
    }

    public void setFANAdvertiserTrackingEnabled(boolean enabled) {
        advertisingApi.setFANAdvertiserTrackingEnabled(enabled);
    }

    public void setSegment(String segment) {
        advertisingApi.setSegment(segment);
    }

    public void validationHelper() {
        advertisingApi.validationHelper();
    }

    public void watchPlayable(PlayableAdsEntry entry, Locale locale, PlayableAdsListener resultListener) {
        // A null entry returns at once: audio is left untouched and the result listener is never
        // called.
        if (entry == null) {
            return ;
        }

        // The playable's own sound is muted when music is off, checked through isMusicOn, which is
        // separate from the muted flag saved below.
        playableAdsController.setMute(!audioHandler.isMusicOn());
        playableAdsController.setLocale(locale);
        final boolean isMusicMutedBeforeStart = audioHandler.isMusicMuted();
        disableAudio();
        playableAdsController.watchPlayable(entry, new PlayableAdsListener(entry) {
            @Override
            public void onLose(String token) {
                if (gameSessionHandler.isGameSessionValid()) {
                    // The result listener may be null; the outcome is then dropped, but audio is
                    // restored all the same.
                    if (resultListener != null) {
                        resultListener.onLose(token);
                    }
                }
                restoreAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void onWin(String token) {
                if (gameSessionHandler.isGameSessionValid()) {
                    if (resultListener != null) {
                        resultListener.onWin(token);
                    }
                }
                restoreAudio(isMusicMutedBeforeStart);
            }

            @Override
            public void processOnError() {
                // Error outcomes follow the same rules as win and lose: they are forwarded only
                // for a valid session, and audio is always restored.
                if (gameSessionHandler.isGameSessionValid()) {
                    if (resultListener != null) {
                        resultListener.processOnError();
                    }
                }
                restoreAudio(isMusicMutedBeforeStart);
            }
        });
    }
}
