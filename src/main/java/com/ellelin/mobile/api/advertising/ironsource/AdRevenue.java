/*
 * Converts IronSource impression callbacks into ImpressionLevelData, reports each as ad revenue to
 * AppsFlyer, and then fans it out to registered listeners on the rendering thread. IronSourceSdk
 * registers the listener from getImpressionDataListener with the SDK and adds or removes
 * AdRevenueListeners through the package-private methods. A null impression is not logged and only
 * triggers onAdRevenueEmpty.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ellelin.mobile.api.advertising.AdRevenueListener;
import com.ellelin.mobile.api.advertising.ImpressionLevelData;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRevenue {
    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();
    /**
     * Iterated inside rendering-thread tasks while add and remove are called directly by callers.
     * Listeners added after a task is queued still see that task's data.
     */
    private final List<AdRevenueListener> adRevenueListeners = new ArrayList<>();

    private final ImpressionDataListener impressionDataListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // A null impression cannot be mapped, so listeners are told revenue was empty instead
            // of getting a data object.
            if (impressionData == null) {
                renderingThreadRunner.run(() -> {
                    for (AdRevenueListener listener : adRevenueListeners) {
                        listener.onAdRevenueEmpty();
                    }
                });
                return;
            }

            final ImpressionLevelData data = new ImpressionLevelData();
            data.setImpressionId(impressionData.getAuctionId());
            data.setPlacementType(impressionData.getAdUnit());
            data.setDemandSource(impressionData.getAdNetwork());
            data.setRenderingSDK(impressionData.getInstanceName());
            data.setInstanceId(impressionData.getInstanceId());
            data.setCountryCode(impressionData.getCountry());
            data.setPlacement(impressionData.getPlacement());
            // Revenue values are copied only when present, which leaves ImpressionLevelData's own
            // defaults for missing amounts.
            if (impressionData.getRevenue() != null) {
                data.setNetPayout(impressionData.getRevenue());
            }
            if (impressionData.getLifetimeRevenue() != null) {
                data.setLifetimeRevenue(impressionData.getLifetimeRevenue());
            }
            data.setPriceAccuracy(impressionData.getPrecision());

            data.setAB(impressionData.getAb());
            data.setSegmentName(impressionData.getSegmentName());
            data.setEncryptedCpm(impressionData.getEncryptedCPM());
            // AppsFlyer logging runs on the SDK callback thread, before and independently of the
            // listener dispatch below.
            logAdRevenue(data);
            renderingThreadRunner.run(() -> {
                for (AdRevenueListener listener : adRevenueListeners) {
                    listener.onAdRevenueReceived(data);
                }
            });
        }
    };

    private void logAdRevenue(ImpressionLevelData data) {
        // With no demand source there is no monetization network name for the AppsFlyer record, so
        // nothing is sent. Listeners still receive the data.
        if (data.getDemandSource() == null || data.getDemandSource().isEmpty()) {
            return;
        }
        Map<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("country", data.getCountryCode());
        additionalParams.put("ad_unit", data.getInstanceId());
        additionalParams.put("ad_type", data.getPlacementType());
        additionalParams.put("impressionId", data.getImpressionId());
        additionalParams.put("ab", data.getAB());
        additionalParams.put("segmentName", data.getSegmentName());
        additionalParams.put("renderingSdk", data.getRenderingSDK());
        // Converted to a String, unlike the other extra values, which are passed as whatever type
        // the getters return.
        additionalParams.put("lifetimeRevenue", String.valueOf(data.getLifetimeRevenue()));
        additionalParams.put("encryptedCPM", data.getEncryptedCpm());
        additionalParams.put("priceAccuracyName", data.getPriceAccuracy());

        // Revenue is always reported in USD with IronSource as the mediation network, and the net
        // payout is the amount.
        AFAdRevenueData adRevenue = new AFAdRevenueData(
                data.getDemandSource(),
                MediationNetwork.IRONSOURCE,
                "USD",
                data.getNetPayout());
        AppsFlyerLib.getInstance().logAdRevenue(adRevenue, additionalParams);
    }

    void addAdRevenueListener(AdRevenueListener listener) {
        adRevenueListeners.add(listener);
    }

    public ImpressionDataListener getImpressionDataListener() {
        return impressionDataListener;
    }

    void removeAdRevenueListener(AdRevenueListener listener) {
        adRevenueListeners.remove(listener);
    }
}
