/*
 * Wraps the IronSource/LevelPlay mediation SDK for rewarded and interstitial ads. init must run
 * first: it picks the rewarded listener mode, applies user, segment, child-directed and test
 * settings, registers impression revenue reporting, and starts LevelPlay on the UI thread. The
 * interstitial ad object exists only after LevelPlay reports success. Request methods answer
 * immediately when an ad is ready and otherwise queue the OfferListener on the matching
 * BaseAdListener. Show methods queue the VideoListener and display the ad only when one is ready.
 * Activity resume and pause are forwarded to IronSource from construction onward.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import androidx.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingError;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.BuildConfig;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.ManualConsentNetworkType;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ellelin.mobile.plugin.advertising.fan.FanAdNetwork;

import java.util.Collections;

public final class IronSourceSdk {
    /**
     * Shared with the listener classes in this package for debug output.
     */
    static final Log LOG = AndroidLog.forClass(IronSourceSdk.class);

    private final BaseActivity activity;
    private final AdRevenue adRevenue;
    /**
     * Either an AutoRewardedAdListener or a ManualRewardedAdListener, chosen in init.
     * requestRewardedAd checks the concrete type to decide whether it must trigger a load.
     */
    private BaseAdListener rewardedListener;

    /**
     * Written from the LevelPlay init callback and read by the request, show and availability
     * methods. volatile makes the new instance visible to those other threads once it is assigned.
     */
    private volatile LevelPlayInterstitialAd levelPlayInterstitialAd;
    private InterAdListener interstitialListener;
    private String rewardedPlacementName;
    private String interstitialPlacementName;

    public IronSourceSdk(@NonNull final BaseActivity activity) {
        this.activity = activity;
        adRevenue = new AdRevenue();

        activity.addListener(new ActivityLifecycleListener() {

            @Override
            public void onResume() {
                IronSource.onResume(activity);
            }

            @Override
            public void onPause() {
                IronSource.onPause(activity);
            }
        });
    }

    /**
     * Sends the same child-directed flag to every mediated network under the metadata key each one
     * expects. For example, true becomes "true" for most keys.
     */
    private void initChildDirected(boolean isChildDirected) {
        IronSource.setMetaData("is_deviceid_optout", String.valueOf(isChildDirected));
        IronSource.setMetaData("is_child_directed", String.valueOf(isChildDirected));
        IronSource.setMetaData("Google_Family_Self_Certified_SDKS", String.valueOf(isChildDirected));
        IronSource.setMetaData("AdColony_COPPA", String.valueOf(isChildDirected));
        IronSource.setMetaData("AdMob_TFCD", String.valueOf(isChildDirected));
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", String.valueOf(isChildDirected));
        IronSource.setMetaData("Chartboost_Coppa", String.valueOf(isChildDirected));
        IronSource.setMetaData("HyprMX_ageRestricted", String.valueOf(isChildDirected));
        IronSource.setMetaData("InMobi_AgeRestricted", String.valueOf(isChildDirected));
        IronSource.setMetaData("Mintegral_COPPA", String.valueOf(isChildDirected));
        IronSource.setMetaData("META_Mixed_Audience", String.valueOf(isChildDirected));
        // This key takes "1" or "0" rather than "true" or "false".
        IronSource.setMetaData("Pangle_COPPA", isChildDirected ? "1" : "0");
        IronSource.setMetaData("UnityAds_coppa", String.valueOf(isChildDirected));
        IronSource.setMetaData("Vungle_coppa", String.valueOf(isChildDirected));
        IronSource.setMetaData("DT_IsChild", String.valueOf(isChildDirected));
        IronSource.setMetaData("Moloco_COPPA", String.valueOf(isChildDirected));
        IronSource.setMetaData("Yandex_COPPA", String.valueOf(isChildDirected));
    }

    /**
     * Ready means the ad object exists, has loaded an ad, and the configured placement is not
     * capped. Before init succeeds it is always false.
     */
    public boolean hasInterstitialAd() {
        return levelPlayInterstitialAd != null && levelPlayInterstitialAd.isAdReady() &&
                !LevelPlayInterstitialAd.isPlacementCapped(interstitialPlacementName);
    }

    public boolean hasRewardedAd() {
        return Boolean.TRUE == IronSource.isRewardedVideoAvailable();
    }

    /**
     * Listeners and placement names are assigned before any SDK call, so callbacks and later
     * request or show calls never see them unset once init has been called.
     */
    public void init(AdvertisingConfig config, InitializationListener listener) {
        if (config.getAdAutoRequesting()) {
            this.rewardedListener = new AutoRewardedAdListener();
        } else {
            this.rewardedListener = new ManualRewardedAdListener();
        }
        this.interstitialListener = new InterAdListener();
        this.rewardedPlacementName = config.getRewardedPlacementName();
        this.interstitialPlacementName = config.getInterstitialPlacementName();

        IronSource.setAdaptersDebug(config.getLogging());

        if (config.getTestSuiteEnabled()) {
            IronSource.setAdaptersDebug(true);
            IronSource.setMetaData("is_test_suite", "enable");
        }
        // The revenue listener is added before LevelPlay.init, so impressions from the first ads
        // shown are reported too.
        IronSource.addImpressionDataListener(adRevenue.getImpressionDataListener());
        IronSource.setUserId(config.getUserId());
        setSegment(config.getSegment());
        initChildDirected(config.isChildDirected());

        // The cast must match the class created at the top of init. Auto mode gets the auto
        // listener and manual mode the manual-load listener.
        if (config.getAdAutoRequesting()) {
            IronSource.setLevelPlayRewardedVideoListener(((LevelPlayRewardedVideoListener) rewardedListener));
        } else {
            IronSource.setLevelPlayRewardedVideoManualListener(((LevelPlayRewardedVideoManualListener) rewardedListener));
        }
        // LevelPlay initialisation is posted to the UI thread, so init returns before the SDK is
        // ready. The outcome comes only through the InitializationListener.
        activity.runOnUiThread(() -> {
            LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(config.getAppId())
                    .withLegacyAdFormats(Collections.singletonList(LevelPlay.AdFormat.REWARDED))
                    .withUserId(config.getUserId())
                    .build();
            LevelPlay.init(activity, initRequest, new LevelPlayInitListener() {
                @Override
                public void onInitSuccess(@NonNull LevelPlayConfiguration levelPlayConfiguration) {
                    // The interstitial is created only after init succeeds. Until then,
                    // interstitial requests queue their listener without starting a load.
                    levelPlayInterstitialAd = new LevelPlayInterstitialAd(config.getInterstitialAdUnitId());
                    levelPlayInterstitialAd.setListener(interstitialListener);
                    listener.onInitialized();
                }

                @Override
                public void onInitFailed(@NonNull LevelPlayInitError levelPlayInitError) {
                    // Combines the SDK message and numeric code into one string. For example, a
                    // message "Init failed" with code 1 gives "Init failed. Error code: 1".
                    String errorMessage = levelPlayInitError.getErrorMessage() + ". Error code: " + levelPlayInitError.getErrorCode();
                    listener.onError(AdvertisingError.INITIALIZATION_ERROR, errorMessage);
                }
            });
        });
    }

    /**
     * When an ad is already ready, the callback runs at once on the caller's thread. Otherwise the
     * answer comes later from InterAdListener on the rendering thread. If the ad object does not
     * exist yet, the listener stays queued with no load started.
     */
    public void requestInterstitialAd(OfferListener offerListener) {
        if (hasInterstitialAd()) {
            offerListener.onOffersAvailable(AdvertisingTypes.INTERSTITIAL);
            return;
        }

        interstitialListener.addOfferListener(offerListener);

        if (levelPlayInterstitialAd != null) {
            levelPlayInterstitialAd.loadAd();
        }
    }

    /**
     * In auto-requesting mode the SDK loads rewarded videos by itself, so only the manual listener
     * causes an explicit load here. In both modes the queued listener is answered by the rewarded
     * listener's callbacks.
     */
    public void requestRewardedAd(OfferListener offerListener) {
        final boolean loaded = Boolean.TRUE == IronSource.isRewardedVideoAvailable();
        if (loaded) {
            offerListener.onOffersAvailable(AdvertisingTypes.REWARD);
            return;
        }

        rewardedListener.addOfferListener(offerListener);

        if (rewardedListener instanceof ManualRewardedAdListener) {
            IronSource.loadRewardedVideo();
        }
    }

    public void sendManualConsentToNetwork(ManualConsentNetworkType networkType, boolean hasConsent) {
        // Delegates to ManualConsentHelper, which applies the consent for the given network by
        // reflection using the application context.
        ManualConsentHelper.setConsentByReflection(networkType, activity.getApplicationContext(), hasConsent);
    }

    public void setCcpaCompliance(boolean ccpaCompliance) {
        // The metadata is the inverse of the flag: compliance true sends do_not_sell "false".
        IronSource.setMetaData("do_not_sell", String.valueOf(!ccpaCompliance));
        try {
            // Reflection is used to call the Audience Network plugin, and any failure, including a
            // missing method, is silently ignored, so IronSource still gets the metadata above.
            FanAdNetwork.class.getMethod("setCcpaCompliance", boolean.class).invoke(null, ccpaCompliance);
        } catch (Throwable ignore) {

        }
    }

    public void setGdprConsent(boolean consent) {
        LOG.debug("GDPR CONSENT SET: {}", consent);
        IronSource.setConsent(consent);
    }

    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenue.addAdRevenueListener(adRevenueListener);
    }

    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenue.removeAdRevenueListener(adRevenueListener);
    }

    public String[] getSdkVersions() {
        return BuildConfig.IRON_SOURCE_VERSIONS;
    }

    /**
     * A null segment name leaves any previously set segment as it is.
     */
    public void setSegment(String segmentName) {
        if (segmentName != null) {
            IronSourceSegment ironSourceSegment = new IronSourceSegment();
            ironSourceSegment.setSegmentName(segmentName);
            IronSource.setSegment(ironSourceSegment);
        }
    }

    /**
     * When no interstitial is ready nothing happens and the VideoListener is never called, so
     * callers should check hasInterstitialAd or request first.
     */
    public void showInterstitialAd(VideoListener videoListener) {
        if (hasInterstitialAd()) {
            interstitialListener.addVideoListener(videoListener);
            levelPlayInterstitialAd.showAd(activity, interstitialPlacementName);
        }
    }

    /**
     * Like the interstitial path: without an available rewarded video the listener is dropped with
     * no callback.
     */
    public void showRewardedAd(VideoListener videoListener) {
        if (hasRewardedAd()) {
            rewardedListener.addVideoListener(videoListener);
            IronSource.showRewardedVideo(rewardedPlacementName);
        }
    }

    /**
     * Runs IronSource's integration validation and then opens its test suite for the current
     * activity.
     */
    public void validationHelper() {
        IntegrationHelper.validateIntegration(activity);
        IronSource.launchTestSuite(activity);
    }
}
