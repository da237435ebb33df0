/*
 * Exposes an advertising API that forwards each ad operation to one AdvertisingProtocol
 * implementation and adds request coalescing on top. The four public play and request methods each
 * keep a list of pending callbacks. The first caller starts one underlying call, later callers
 * join the list, and a wrapper listener passes the single result to all of them before emptying
 * the list. While the SDK is not initialized, those methods first go through initializeSdk, which
 * likewise queues InitializationListeners behind a single init call. initialize stores the config
 * that init and initAdQuality later hand to the implementation.
 */
package com.ellelin.mobile.api.advertising;

import com.ellelin.mobile.api.Api;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdvertisingApi implements Api {

    /**
     * Receives every forwarded call; fixed at construction.
     */
    private final AdvertisingProtocol implementation;

    private AdvertisingConfig advertisingConfig;

    /**
     * Set only when the implementation reports that init completed, and never reset here, so once
     * true the play and request methods skip initialization.
     */
    private boolean isSdkInitialized = false;

    /**
     * Set by the initAdQuality callback, either on success or on an ALREADY_INITIALIZED error.
     */
    private boolean isAdQualityInitialized = false;

    /**
     * Pending callers per operation; an empty list means no call is in flight, so the next caller
     * starts one.
     */
    private final List<VideoListener> playAdList = new ArrayList<>();
    private final List<OfferListener> requestAdList = new ArrayList<>();
    private final List<VideoListener> playInterstitialAdList = new ArrayList<>();
    private final List<OfferListener> requestInterstitialAdList = new ArrayList<>();
    /**
     * Listeners waiting for the single in-flight SDK init call; the completion callback clears it.
     */
    private final List<InitializationListener> initializationList = new ArrayList<>();

    /**
     * Used only by configureParams when building playable URLs, so a setter call affects the next
     * startPlayable.
     */
    protected String userID = "unknown";
    protected Locale locale = Locale.getDefault();
    protected boolean mute = false;

    public AdvertisingApi(AdvertisingProtocol implementation) {
        this.implementation = implementation;
    }

    @Override
    public <T extends Api> boolean haveSupport(Class<T> api) {
        return AdvertisingApi.class == api;
    }

    public final void addAdRevenueListener(AdRevenueListener listener) {
        implementation.addAdRevenueListener(listener);
    }

    /**
     * Protected final forwarders let subclasses reach the implementation directly, with no
     * initialization check and no coalescing.
     */
    protected final void askForInterstitialOffer(OfferListener callback) {
        implementation.askForInterstitialOffer(callback);
    }

    protected final void askForRewardedOffer(OfferListener callback) {
        implementation.askForRewardedOffer(callback);
    }

    /**
     * Builds the query suffix appended to playable URLs; for example mute true, Locale.FRANCE and
     * userID "u1" give "?mute=on&locale=fr&userid=u1".
     */
    private String configureParams() {
        String mute = this.mute ? "on" : "off";
        // getLanguage keeps only the language code, so Locale.FRANCE and Locale.CANADA_FRENCH both
        // yield "fr".
        String lang = locale.getLanguage();
        String user = userID;

        return String.format("?mute=%s&locale=%s&userid=%s", mute, lang, user);
    }

    protected final void init(AdvertisingConfig advertisingConfig, InitializationListener listener) {
        implementation.initAdvertising(advertisingConfig, listener);
    }

    protected final void initAdQuality(final AdQualityListener listener) {
        // Once the flag is set the implementation is not called again and success is reported at
        // once.
        if (isAdQualityInitialized()) {
            listener.onInitSuccess();
        } else {
            implementation.initAdQuality(advertisingConfig, new AdQualityListener() {
                @Override
                public void onInitFailed(AdQualityErrorTypes errorType, String errorMessage) {
                    // ALREADY_INITIALIZED counts as success and sets the flag; any other error
                    // leaves the flag false, so a later call tries the implementation again.
                    isAdQualityInitialized = errorType == AdQualityErrorTypes.ALREADY_INITIALIZED;

                    if (errorType == AdQualityErrorTypes.ALREADY_INITIALIZED) {
                        listener.onInitSuccess();
                    } else {
                        listener.onInitFailed(errorType, errorMessage);
                    }
                }

                @Override
                public void onInitSuccess() {
                    isAdQualityInitialized = true;
                    listener.onInitSuccess();
                }
            });
        }
    }

    public final void initialize(AdvertisingConfig advertisingConfig, InitializationListener listener) {
        // Stored before initializeSdk so that init, and later initAdQuality calls, pass this
        // config.
        this.advertisingConfig = advertisingConfig;

        initializeSdk(listener);
    }

    /**
     * Coalesces SDK initialization: the first caller while uninitialized triggers one init call,
     * later callers are only queued, and all are notified together when it completes.
     */
    private void initializeSdk(final InitializationListener listener) {
        if (isSdkInitialized()) {
            // The listener is removed first so that it is not notified twice if it is still
            // queued. Any listeners left in the list are then notified too, and this path does not
            // clear the list.
            initializationList.remove(listener);

            listener.onInitialized();

            for (InitializationListener l : initializationList) {
                l.onInitialized();
            }
        } else {
            // Checked before the add, because a non-empty list means an earlier caller already
            // started an init call.
            boolean requestInProgress = !initializationList.isEmpty();

            initializationList.add(listener);

            if (!requestInProgress) {
                init(advertisingConfig, new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        // The flag is set before notifying, so listeners that call play or request
                        // again take the initialized path instead of queuing.
                        isSdkInitialized = true;
                        for (InitializationListener l : initializationList) {
                            l.onInitialized();
                        }
                        // Clearing after the loop lets the next uninitialized caller start a fresh
                        // init.
                        initializationList.clear();
                    }
                });
            }
        }
    }

    public final boolean isAdQualityInitialized() {
        return isAdQualityInitialized;
    }

    public final boolean isInterstitialOffersAvailable() {
        return implementation.isInterstitialOffersAvailable();
    }

    public final boolean isRewardedOffersAvailable() {
        return implementation.isRewardedOffersAvailable();
    }

    public final boolean isSdkInitialized() {
        return isSdkInitialized;
    }

    /**
     * Coalesces rewarded playback. For example, playAd(a) followed by playAd(b) before a result
     * leaves playAdList as [a, b] and triggers one playRewardedVideoAd call; both then get the
     * same callback before the list is cleared.
     */
    public final void playAd(final VideoListener callback) {

        // Computed before adding the callback; a non-empty list means a wrapper is already
        // waiting, so this callback only joins it.
        boolean requestInProgress = !playAdList.isEmpty();

        playAdList.add(callback);

        if (!requestInProgress) {
            final VideoListener wrapper = new VideoListener() {
                @Override
                public void onVideoAborted(AdvertisingTypes type) {
                    // The index loop re-reads size on each pass. A callback that calls playAd
                    // during dispatch is therefore appended, receives this same result, and is
                    // cleared without starting a new request.
                    for (int i = 0; i < playAdList.size(); i++) {
                        playAdList.get(i).onVideoAborted(type);
                    }
                    playAdList.clear();
                }

                @Override
                public void onVideoError(AdvertisingTypes type) {
                    for (int i = 0; i < playAdList.size(); i++) {
                        playAdList.get(i).onVideoError(type);
                    }
                    playAdList.clear();
                }

                @Override
                public void onVideoFinished(AdvertisingTypes type) {
                    for (int i = 0; i < playAdList.size(); i++) {
                        playAdList.get(i).onVideoFinished(type);
                    }
                    playAdList.clear();
                }
            };

            // The wrapper is built first so both paths share it; without initialization, playback
            // waits for initializeSdk to complete.
            if (isSdkInitialized()) {
                playRewardedVideoAd(wrapper);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        playRewardedVideoAd(wrapper);
                    }
                });
            }
        }
    }

    /**
     * Same coalescing as playAd but with its own list, so interstitial and rewarded callers never
     * share results.
     */
    public final void playInterstitialAd(final VideoListener callback) {
        boolean requestInProgress = !playInterstitialAdList.isEmpty();

        playInterstitialAdList.add(callback);

        if (!requestInProgress) {
            final VideoListener wrapper = new VideoListener() {
                @Override
                public void onVideoAborted(AdvertisingTypes type) {
                    for (int i = 0; i < playInterstitialAdList.size(); i++) {
                        playInterstitialAdList.get(i).onVideoAborted(type);
                    }
                    playInterstitialAdList.clear();
                }

                @Override
                public void onVideoError(AdvertisingTypes type) {
                    for (int i = 0; i < playInterstitialAdList.size(); i++) {
                        playInterstitialAdList.get(i).onVideoError(type);
                    }
                    playInterstitialAdList.clear();
                }

                @Override
                public void onVideoFinished(AdvertisingTypes type) {
                    for (int i = 0; i < playInterstitialAdList.size(); i++) {
                        playInterstitialAdList.get(i).onVideoFinished(type);
                    }
                    playInterstitialAdList.clear();
                }
            };

            if (isSdkInitialized()) {
                playInterstitialVideoAd(wrapper);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        playInterstitialVideoAd(wrapper);
                    }
                });
            }
        }
    }

    protected final void playInterstitialVideoAd(VideoListener callback) {
        implementation.playInterstitialVideoAd(callback);
    }

    protected final void playRewardedVideoAd(VideoListener callback) {
        implementation.playRewardedVideoAd(callback);
    }

    public final void removeAdRevenueListener(AdRevenueListener listener) {
        implementation.removeAdRevenueListener(listener);
    }

    /**
     * Coalesces rewarded offer requests like playAd, passing onOffersAvailable, onOffersError or
     * onOffersNotAvailable on to every queued callback.
     */
    public final void requestAd(final OfferListener callback) {
        boolean requestInProgress = !requestAdList.isEmpty();

        requestAdList.add(callback);

        if (!requestInProgress) {
            final OfferListener wrapper = new OfferListener() {
                @Override
                public void onOffersAvailable(AdvertisingTypes type) {
                    for (int i = 0; i < requestAdList.size(); i++) {
                        requestAdList.get(i).onOffersAvailable(type);
                    }
                    requestAdList.clear();
                }

                @Override
                public void onOffersError(AdvertisingTypes type) {
                    for (int i = 0; i < requestAdList.size(); i++) {
                        requestAdList.get(i).onOffersError(type);
                    }
                    requestAdList.clear();
                }

                @Override
                public void onOffersNotAvailable(AdvertisingTypes type) {
                    for (int i = 0; i < requestAdList.size(); i++) {
                        requestAdList.get(i).onOffersNotAvailable(type);
                    }
                    requestAdList.clear();
                }
            };

            if (isSdkInitialized()) {
                askForRewardedOffer(wrapper);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        askForRewardedOffer(wrapper);
                    }
                });
            }
        }
    }

    public void requestIdfa(AdSettingsListener listener) {
        implementation.requestIdfa(listener);
    }

    /**
     * Interstitial counterpart of requestAd, using requestInterstitialAdList.
     */
    public final void requestInterstitialAd(final OfferListener callback) {
        boolean requestInProgress = !requestInterstitialAdList.isEmpty();

        requestInterstitialAdList.add(callback);

        if (!requestInProgress) {
            final OfferListener wrapper = new OfferListener() {
                @Override
                public void onOffersAvailable(AdvertisingTypes type) {
                    for (int i = 0; i < requestInterstitialAdList.size(); i++) {
                        requestInterstitialAdList.get(i).onOffersAvailable(type);
                    }
                    requestInterstitialAdList.clear();

                }

                @Override
                public void onOffersError(AdvertisingTypes type) {
                    for (int i = 0; i < requestInterstitialAdList.size(); i++) {
                        requestInterstitialAdList.get(i).onOffersError(type);
                    }
                    requestInterstitialAdList.clear();
                }

                @Override
                public void onOffersNotAvailable(AdvertisingTypes type) {
                    for (int i = 0; i < requestInterstitialAdList.size(); i++) {
                        requestInterstitialAdList.get(i).onOffersNotAvailable(type);
                    }
                    requestInterstitialAdList.clear();
                }
            };

            if (isSdkInitialized()) {
                askForInterstitialOffer(wrapper);
            } else {
                initializeSdk(new InitializationListener() {
                    @Override
                    public void onInitialized() {
                        askForInterstitialOffer(wrapper);
                    }
                });
            }
        }
    }

    public void requestLimitAdTracking(AdSettingsListener listener) {
        implementation.requestLimitAdTracking(listener);
    }

    public final void setCcpaCompliance(boolean hasConsent) {
        implementation.setCcpaCompliance(hasConsent);
    }

    public void setFANAdvertiserTrackingEnabled(boolean advertiserTrackingEnabled) {
        implementation.setFANAdvertiserTrackingEnabled(advertiserTrackingEnabled);
    }

    public final void setGdprConsent(boolean hasConsent) {
        implementation.setGdprConsent(hasConsent);
    }

    /**
     * Changes only the locale value in later startPlayable URLs; nothing is forwarded to the
     * implementation.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public final void setSegment(String segment) {
        implementation.setSegment(segment);
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * The URL is concatenated with configureParams; for example "game" with the defaults and an
     * English default locale becomes "game?mute=off&locale=en&userid=unknown".
     */
    public void startPlayable(String url, PlayableListener callback) {
        String playableUrl = url + configureParams();
        implementation.startPlayable(playableUrl, callback);
    }

    public void validationHelper() {
        implementation.validationHelper();
    }
}
