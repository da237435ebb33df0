/*
 * Turns ironSource impression callbacks into ImpressionLevelData records. It reports each record
 * that has a non-empty demand source to AppsFlyer ad revenue, then passes the record to every
 * registered AdRevenueListener. The owner registers getImpressionDataListener with ironSource and
 * calls initAdRevenue. After that the SDK drives onImpressionSuccess, which builds the record,
 * logs it, and hands the listener loop to the RenderingThreadRunner. The adRevenueListeners list
 * is shared between registration calls and those queued loops.
 */
package com.ellelin.mobile.api.ad.ironsource;

import android.app.Activity;

import androidx.core.util.Consumer;

import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.appsflyer.adrevenue.data.model.AppsFlyerAdEvent;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.ImpressionLevelData;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRevenue {

    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
    /**
     * ArrayList keeps duplicates, so a listener added twice is notified twice per impression, and
     * one remove call drops only one copy.
     */
    private final List<AdRevenueListener> adRevenueListeners = new ArrayList<>();
    private final ImpressionDataListener impressionDataListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // A null impression still reaches every listener through onAdRevenueEmpty, and nothing
            // is logged to AppsFlyer for it.
            if (impressionData == null) {
                renderingThreadRunner.run(() -> {
                    for (AdRevenueListener listener : adRevenueListeners) {
                        listener.onAdRevenueEmpty();
                    }
                });
                return;
            }
            // The fields are copied under different names: the auction id becomes the impression
            // id, the ad unit becomes the placement type, the ad network becomes the demand
            // source, and the instance name becomes the rendering SDK.
            final ImpressionLevelData impressionLevelData = new ImpressionLevelData();
            impressionLevelData.setImpressionId(impressionData.getAuctionId());
            impressionLevelData.setPlacementType(impressionData.getAdUnit());
            impressionLevelData.setDemandSource(impressionData.getAdNetwork());
            impressionLevelData.setRenderingSDK(impressionData.getInstanceName());
            impressionLevelData.setInstanceId(impressionData.getInstanceId());
            impressionLevelData.setCountryCode(impressionData.getCountry());
            impressionLevelData.setPlacement(impressionData.getPlacement());
            // Revenue values are boxed and may be null; when one is null its setter is skipped, so
            // the record keeps its own default.
            if (impressionData.getRevenue() != null) {
                impressionLevelData.setNetPayout(impressionData.getRevenue());
            }
            if (impressionData.getLifetimeRevenue() != null) {
                impressionLevelData.setLifetimeRevenue(impressionData.getLifetimeRevenue());
            }
            impressionLevelData.setPriceAccuracy(impressionData.getPrecision());
            impressionLevelData.setAB(impressionData.getAb());
            impressionLevelData.setSegmentName(impressionData.getSegmentName());
            impressionLevelData.setEncryptedCpm(impressionData.getEncryptedCPM());
            // Logging runs on the callback thread before the listener loop is queued, so AppsFlyer
            // gets the event even when no listener is registered.
            logAdRevenue(impressionLevelData);
            renderingThreadRunner.run(() -> {
                for (AdRevenueListener listener : adRevenueListeners) {
                    listener.onAdRevenueReceived(impressionLevelData);
                }
            });
        }
    };

    /**
     * Returns early on a null or empty demand source, because that string is the first argument of
     * AppsFlyerAdRevenue.logAdRevenue below.
     */
    private void logAdRevenue(final ImpressionLevelData impressionLevelData) {
        if (impressionLevelData.getDemandSource() == null || impressionLevelData.getDemandSource().isEmpty()) {
            return;
        }
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("country", impressionLevelData.getCountryCode());
        eventParams.put("ad_unit", impressionLevelData.getInstanceId());
        eventParams.put("ad_type", impressionLevelData.getPlacementType());
        eventParams.put("impressionId", impressionLevelData.getImpressionId());
        eventParams.put("ab", impressionLevelData.getAB());
        eventParams.put("segmentName", impressionLevelData.getSegmentName());
        eventParams.put("renderingSdk", impressionLevelData.getRenderingSDK());
        // String.valueOf turns the lifetime revenue into text; the other values go into the
        // HashMap as they are, and HashMap accepts nulls.
        eventParams.put("lifetimeRevenue", String.valueOf(impressionLevelData.getLifetimeRevenue()));
        eventParams.put("encryptedCPM", impressionLevelData.getEncryptedCpm());
        eventParams.put("priceAccuracyName", impressionLevelData.getPriceAccuracy());

        // Call the AppsFlyerAdRevenue to log ironSource ad revenue.
        AppsFlyerAdRevenue.logAdRevenue(impressionLevelData.getDemandSource(),
                MediationNetwork.ironsource,
                Currency.getInstance("USD"),
                impressionLevelData.getNetPayout(),
                eventParams);
    }

    /**
     * Package-private, and reached through IronSourceSdk.addAdRevenueListener.
     */
    void addAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenueListeners.add(adRevenueListener);
    }

    public ImpressionDataListener getImpressionDataListener() {
        return impressionDataListener;
    }

    /**
     * Initializes AppsFlyer ad revenue with an empty event listener.
     */
    void initAdRevenue(Activity activity) {
        // Builds against the activity's Application rather than the activity itself;
        // IronSourceSdk.init calls this last, after IronSource.init.
        AppsFlyerAdRevenue.Builder builder = new AppsFlyerAdRevenue.Builder(activity.getApplication());
        // Sets the listener for the logAdRevenue method.
        builder.adEventListener(new Consumer<AppsFlyerAdEvent>() {
            @Override
            public void accept(AppsFlyerAdEvent appsFlyerAdEvent) {
            }
        });
        AppsFlyerAdRevenue.initialize(builder.build());
    }

    /**
     * ArrayList.remove drops only the first equal entry, and removing a listener that was never
     * added does nothing.
     */
    void removeAdRevenueListener(AdRevenueListener adRevenueListener) {
        adRevenueListeners.remove(adRevenueListener);
    }
}
