/*
 * Exposes the advertising protocol mostly by passing calls to an IronSourceSdk built from the
 * activity, and passes playables to a PlayableAdsController built from the same activity. Its own
 * logic is limited to the two advertising-ID queries. Each one first checks Google Play services.
 * When they are present, it looks up the advertising ID info in a task submitted to an
 * AsyncExecutor and reports the id or the limit-ad-tracking flag to the listener. Missing
 * services, missing info or any of the three caught exceptions produce a null callback, so each
 * path shown ends in exactly one listener call.
 */
package com.ellelin.mobile.api.ad;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.ad.ironsource.IronSourceSdk;
import com.ellelin.mobile.api.advertising.AdQualityListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.AdvertisingConfig;
import com.ellelin.mobile.api.advertising.AdvertisingProtocol;
import com.ellelin.mobile.api.advertising.InitializationListener;
import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.PlayableListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ellelin.mobile.api.advertising.settings.AdSettingsListener;
import com.ellelin.mobile.utils.async.AsyncExecutor;
import com.ellelin.mobile.utils.async.AsyncTask;

import java.io.IOException;

public final class AdvertisingApi implements AdvertisingProtocol {
    /**
     * Receives every protocol call except setFANAdvertiserTrackingEnabled, startPlayable and the
     * two advertising-ID requests.
     */
    private final IronSourceSdk ironSource;
    private final PlayableAdsController playable;

    /**
     * Taken from the activity once in the constructor, and used by the Play services check and by
     * both advertising-ID lookups.
     */
    private final Context applicationContext;
    private final AsyncExecutor executor;

    public AdvertisingApi(BaseActivity baseActivity) {
        ironSource = new IronSourceSdk(baseActivity);
        playable = new PlayableAdsController(baseActivity);

        executor = new AsyncExecutor();
        applicationContext = baseActivity.getApplicationContext();
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available; any other status, including ones the user
     * could resolve by updating services, leads to an immediate null callback.
     */
    private boolean isPlayServicesAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS;
    }

    @Override
    public void addAdRevenueListener(AdRevenueListener listener) {
        ironSource.addAdRevenueListener(listener);
    }

    @Override
    public void askForInterstitialOffer(OfferListener offerListener) {
        ironSource.requestInterstitialAd(offerListener);
    }

    @Override
    public void setFANAdvertiserTrackingEnabled(boolean value) {
    }

    @Override
    public void askForRewardedOffer(OfferListener offerListener) {
        ironSource.requestRewardedAd(offerListener);
    }

    @Override
    public void initAdQuality(@NonNull AdvertisingConfig config, @Nullable AdQualityListener listener) {
        ironSource.initAdQuality(config, listener);
    }

    @Override
    public void initAdvertising(AdvertisingConfig config, InitializationListener listener) {
        ironSource.init(config, listener);
    }

    @Override
    public boolean isInterstitialOffersAvailable() {
        return ironSource.hasInterstitialAd();
    }

    @Override
    public boolean isRewardedOffersAvailable() {
        return ironSource.hasRewardedAd();
    }

    @Override
    public void playInterstitialVideoAd(VideoListener videoListener) {
        ironSource.showInterstitialAd(videoListener);
    }

    @Override
    public void playRewardedVideoAd(VideoListener videoListener) {
        ironSource.showRewardedAd(videoListener);
    }

    @Override
    public void removeAdRevenueListener(AdRevenueListener listener) {
        ironSource.removeAdRevenueListener(listener);
    }

    /**
     * Reports the advertising ID as a string, or null when services are missing, no info comes
     * back, or the lookup throws one of the caught exceptions.
     */
    @Override
    public void requestIdfa(final AdSettingsListener adSettingsListener) {
        if (isPlayServicesAvailable()) {
            // getAdvertisingIdInfo blocks and refuses to run on the main thread, so the lookup
            // runs inside a task on the executor, and the listener is called from inside that
            // task.
            executor.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    try {
                        AdvertisingIdClient.Info ai = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);
                        if (ai != null) {
                            adSettingsListener.onIdfaReceived(ai.getId());
                        } else {
                            adSettingsListener.onIdfaReceived(null);
                        }
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                        adSettingsListener.onIdfaReceived(null);
                    }
                    return null;
                }
            });
        } else {
            // This path answers at once on the caller's thread, unlike the executor paths, which
            // answer later.
            adSettingsListener.onIdfaReceived(null);
        }
    }

    /**
     * Mirrors requestIdfa but reports the limit-ad-tracking flag; the listener accepts null, so
     * null means no answer rather than tracking allowed.
     */
    @Override
    public void requestLimitAdTracking(final AdSettingsListener adSettingsListener) {
        if (isPlayServicesAvailable()) {
            executor.submit(new AsyncTask<Void>() {
                @Override
                public Void call() {
                    try {
                        AdvertisingIdClient.Info ai = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext);

                        if (ai != null) {
                            adSettingsListener.onAdTrackingReceived(ai.isLimitAdTrackingEnabled());
                        } else {
                            adSettingsListener.onAdTrackingReceived(null);
                        }
                    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                        adSettingsListener.onAdTrackingReceived(null);
                    }
                    return null;
                }
            });
        } else {
            adSettingsListener.onAdTrackingReceived(null);
        }
    }

    @Override
    public void setCcpaCompliance(boolean value) {
        ironSource.setCcpaCompliance(value);
    }

    @Override
    public void setGdprConsent(boolean value) {
        ironSource.setGdprConsent(value);
    }

    @Override
    public void setSegment(String segmentName) {
        ironSource.setSegment(segmentName);
    }

    /**
     * Returns right after launching; the outcome reaches playableListener later, through the
     * activity result that PlayableAdsController handles.
     */
    @Override
    public void startPlayable(String playableUrl, PlayableListener playableListener) {
        playable.startPlayable(playableUrl, playableListener);
    }

    @Override
    public void validationHelper() {
        ironSource.validationHelper();
    }
}
