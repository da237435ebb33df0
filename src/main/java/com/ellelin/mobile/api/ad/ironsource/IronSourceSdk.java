/*
 * Wraps the ironSource mediation SDK for one BaseActivity. It forwards pause and resume, sets
 * user, segment, child-directed and privacy metadata, and exposes request and show calls for
 * rewarded and interstitial ads. init must run before any request or show call, because it creates
 * the listener objects those calls use. It picks the automatic or manual rewarded listener from
 * the config and registers both listeners and the AdRevenue impression listener before starting
 * the SDK. A request answers at once when an ad is ready and otherwise parks the OfferListener,
 * and a show parks the VideoListener until a close or failure callback.
 */
package com.ellelin.mobile.api.ad.ironsource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.advertising.AdQualityErrorTypes;
import com.ellelin.mobile.api.advertising.AdQualityListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingTypes;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ellelin.mobile.plugin.advertising.fan.FanAdNetwork;

import java.lang.reflect.Method;

public final class IronSourceSdk {

    /**
     * Package-visible so that the listener classes can log through it.
     */
    static final Log LOG = AndroidLog.forClass(IronSourceSdk.class);

    private final BaseActivity activity;
    private final AdRevenue adRevenue;

    /**
     * Typed as the base class because it holds either AutoRewardedAdListener or
     * ManualRewardedAdListener; init casts it to the SDK interface that matches the mode.
     */
    private BaseAdListener rewardedListener;
    private InterAdListener interstitialListener;

    private String rewardedPlacementName;
    private String interstitialPlacementName;

    public IronSourceSdk(final BaseActivity activity) {
        this.activity = activity;
        this.adRevenue = new AdRevenue();
        // Registered in the constructor, before init, so every pause and resume of the activity
        // reaches ironSource.
        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public void onPause() {
                IronSource.onPause(activity);
            }

            @Override
            public void onResume() {
                IronSource.onResume(activity);
            }
        });
    }

    /**
     * Maps the ad-quality init errors one to one, with some renamed: for example, ILLEGAL_APP_KEY
     * becomes ILLEGAL_APP_ID and AD_QUALITY_SDK_WAS_SHUTDOWN becomes SHUTDOWN. Any other value
     * falls to UNKNOWN_ERROR.
     */
    private AdQualityErrorTypes convertError(ISAdQualityInitError error) {
        switch (error) {
            case ILLEGAL_USER_ID:
                return AdQualityErrorTypes.ILLEGAL_USER_ID;
            case ILLEGAL_APP_KEY:
                return AdQualityErrorTypes.ILLEGAL_APP_ID;
            case AD_QUALITY_SDK_WAS_SHUTDOWN:
                return AdQualityErrorTypes.SHUTDOWN;
            case EXCEPTION_ON_INIT:
                return AdQualityErrorTypes.EXCEPTION_ON_INIT;
            case NO_NETWORK_CONNECTION:
                return AdQualityErrorTypes.NO_NETWORK_CONNECTION;
            case CONFIG_LOAD_TIMEOUT:
                return AdQualityErrorTypes.CONFIG_LOAD_TIMEOUT;
            case CONNECTOR_LOAD_TIMEOUT:
                return AdQualityErrorTypes.CONNECTOR_LOAD_TIMEOUT;
            case AD_NETWORK_VERSION_NOT_SUPPORTED_YET:
                return AdQualityErrorTypes.AD_NETWORK_VERSION_NOT_SUPPORTED;
            case AD_NETWORK_SDK_REQUIRES_NEWER_AD_QUALITY_SDK:
                return AdQualityErrorTypes.AD_NETWORK_SDK_REQUIRES_NEWER_AD_QUALITY_SDK;
            case AD_QUALITY_ALREADY_INITIALIZED:
                return AdQualityErrorTypes.ALREADY_INITIALIZED;
            default:
                return AdQualityErrorTypes.UNKNOWN_ERROR;
        }
    }

    /**
     * Sends the same child-directed flag under each network-specific metadata key as "true" or
     * "false".
     */
    private void initChildDirected(boolean childDirected) {
        IronSource.setMetaData("is_child_directed", String.valueOf(childDirected));
        IronSource.setMetaData("AdColony_COPPA", String.valueOf(childDirected));
        IronSource.setMetaData("AdMob_TFCD", String.valueOf(childDirected));
        IronSource.setMetaData("AppLovin_AgeRestrictedUser", String.valueOf(childDirected));
        IronSource.setMetaData("Chartboost_Coppa", String.valueOf(childDirected));
        IronSource.setMetaData("HyprMX_ageRestricted", String.valueOf(childDirected));
        IronSource.setMetaData("InMobi_AgeRestricted", String.valueOf(childDirected));
        IronSource.setMetaData("META_Mixed_Audience", String.valueOf(childDirected));
        // This key alone takes "1" or "0" instead of "true" or "false".
        IronSource.setMetaData("Pangle_COPPA", childDirected ? "1" : "0");
        IronSource.setMetaData("tapjoy_coppa", String.valueOf(childDirected));
        IronSource.setMetaData("UnityAds_coppa", String.valueOf(childDirected));
        IronSource.setMetaData("Vungle_coppa", String.valueOf(childDirected));
        IronSource.setMetaData("DT_IsChild", String.valueOf(childDirected));
    }

    public void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenue.addAdRevenueListener(adRevenueListener);
    }

    /**
     * Both availability checks ask the SDK each time, and nothing is cached in this class.
     */
    public boolean hasInterstitialAd() {
        return IronSource.isInterstitialReady();
    }

    public boolean hasRewardedAd() {
        return IronSource.isRewardedVideoAvailable();
    }

    /**
     * Precondition for every request and show method: the listener fields and placement names stay
     * null until this runs.
     */
    public void init(AdvertisingConfig config, final InitializationListener initializationListener) {
        // In manual mode the SDK loads rewarded videos only on an explicit loadRewardedVideo call,
        // which requestRewardedAd makes.
        if (config.getAdAutoRequesting()) {
            this.rewardedListener = new AutoRewardedAdListener();
        } else {
            this.rewardedListener = new ManualRewardedAdListener();
        }
        this.interstitialListener = new InterAdListener();

        this.rewardedPlacementName = config.getRewardedPlacementName();
        this.interstitialPlacementName = config.getInterstitialPlacementName();

        IronSource.setAdaptersDebug(config.getLogging());

        IronSource.addImpressionDataListener(this.adRevenue.getImpressionDataListener());

        // User id, segment and child-directed metadata are all set before IronSource.init starts
        // the SDK.
        IronSource.setUserId(config.getUserId());
        setSegment(config.getSegment());
        initChildDirected(config.isChildDirected());

        // The cast must match the branch taken above: AutoRewardedAdListener implements
        // RewardedVideoListener, and the manual listener is cast to RewardedVideoManualListener.
        if (config.getAdAutoRequesting()) {
            IronSource.setRewardedVideoListener((RewardedVideoListener) this.rewardedListener);
        } else {
            IronSource.setManualLoadRewardedVideo((RewardedVideoManualListener) this.rewardedListener);
        }
        IronSource.setInterstitialListener(this.interstitialListener);

        // Starts only the rewarded and interstitial ad units. AdRevenue is set up right after this
        // call returns, not when onInitializationComplete fires.
        IronSource.init(this.activity, config.getAppId(), new com.ironsource.mediationsdk.sdk.InitializationListener() {
            @Override
            public void onInitializationComplete() {
                initializationListener.onInitialized();
            }
        }, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        this.adRevenue.initAdRevenue(activity);
    }

    /**
     * Works independently of init, using the same app id and user id; with a null listener,
     * results are only logged.
     */
    public void initAdQuality(@NonNull AdvertisingConfig config, @Nullable final AdQualityListener adQualityListener) {
        ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();
        builder.setUserId(config.getUserId());
        builder.setAdQualityInitListener(new ISAdQualityInitListener() {
            @Override
            public void adQualitySdkInitSuccess() {
                IronSourceSdk.LOG.debug("adQualitySdkInitSuccess");
                if (adQualityListener != null) {
                    adQualityListener.onInitSuccess();
                }
            }

            @Override
            public void adQualitySdkInitFailed(ISAdQualityInitError error, String message) {
                IronSourceSdk.LOG.debug("adQualitySdkInitFailed " + error + " message: " + message);
                if (adQualityListener != null) {
                    adQualityListener.onInitFailed(convertError(error), message);
                }
            }
        });
        IronSourceAdQuality.getInstance().initialize(this.activity, config.getAppId(), builder.build());
    }

    public void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenue.removeAdRevenueListener(adRevenueListener);
    }

    /**
     * A ready ad is answered at once on the caller's thread. Otherwise the listener waits until
     * onInterstitialAdReady or onInterstitialAdLoadFailed, and every such call starts a new load.
     */
    public void requestInterstitialAd(OfferListener offerListener) {
        if (hasInterstitialAd()) {
            offerListener.onOffersAvailable(AdvertisingTypes.INTERSTITIAL);
        } else {
            this.interstitialListener.addOfferListener(offerListener);
            IronSource.loadInterstitial();
        }
    }

    /**
     * In auto mode nothing is loaded here: AutoRewardedAdListener answers at once if availability
     * is already known, or else waits for the next change. Only the manual listener leads to
     * loadRewardedVideo.
     */
    public void requestRewardedAd(OfferListener offerListener) {
        if (hasRewardedAd()) {
            offerListener.onOffersAvailable(AdvertisingTypes.REWARD);
        } else {
            this.rewardedListener.addOfferListener(offerListener);
            if (this.rewardedListener instanceof ManualRewardedAdListener) {
                IronSource.loadRewardedVideo();
            }
        }
    }

    /**
     * The flag is inverted: compliant true sends do_not_sell "false".
     */
    public void setCcpaCompliance(boolean compliant) {
        IronSource.setMetaData("do_not_sell", String.valueOf(!compliant));
        // Needs for facebook network.
        try {
            // Invoked with a null receiver, which only works for a static method; any Throwable is
            // swallowed, so this step never stops the caller.
            Method method = FanAdNetwork.class.getMethod("setCcpaCompliance", boolean.class);
            method.invoke(null, compliant);
        } catch (Throwable ignored) {
        }
    }

    public void setGdprConsent(boolean consent) {
        // Consent goes to both the mediation SDK and the ad-quality SDK.
        IronSource.setConsent(consent);
        IronSourceAdQuality.getInstance().setUserConsent(consent);
    }

    public void setSegment(String segmentName) {
        // A null name is ignored and no segment call is made.
        if (segmentName != null) {
            IronSourceSegment segment = new IronSourceSegment();
            segment.setSegmentName(segmentName);
            IronSource.setSegment(segment);
        }
    }

    public void showInterstitialAd(VideoListener videoListener) {
        // With no interstitial ready, nothing is shown and the video listener gets an error.
        if (hasInterstitialAd()) {
            // The listener is added before the show call, so a callback fired during
            // showInterstitial still finds it.
            this.interstitialListener.addVideoListener(videoListener);
            IronSource.showInterstitial(this.interstitialPlacementName);
        } else {
            videoListener.onVideoError(AdvertisingTypes.INTERSTITIAL);
        }
    }

    public void showRewardedAd(VideoListener videoListener) {
        // With no rewarded ad available, nothing is shown and the video listener gets an error.
        if (hasRewardedAd()) {
            this.rewardedListener.addVideoListener(videoListener);
            // Uses the placement name captured from the config in init.
            IronSource.showRewardedVideo(this.rewardedPlacementName);
        } else {
            videoListener.onVideoError(AdvertisingTypes.REWARD);
        }
    }

    public void validationHelper() {
        // Diagnostic only; it changes no state held in this class.
        IntegrationHelper.validateIntegration(activity);
    }
}
