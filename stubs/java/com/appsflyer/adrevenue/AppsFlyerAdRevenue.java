/*
 * Stand-in for AppsFlyer's ad-revenue connector (com.appsflyer:adrevenue), which is not served on
 * Maven Central and reports to the vendor's servers. Once initialized, each logged revenue becomes
 * an event that is logged under the tag "AppsFlyerAdRevenue" and handed to the builder's listener
 * on the caller's thread; before that, revenues are dropped.
 */
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import androidx.core.util.Consumer;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.appsflyer.adrevenue.data.model.AppsFlyerAdEvent;

import java.util.Currency;
import java.util.Map;

public class AppsFlyerAdRevenue {
    private static final String TAG = "AppsFlyerAdRevenue";
    private static volatile AppsFlyerAdRevenue instance;

    private final Consumer<AppsFlyerAdEvent> adEventListener;

    private AppsFlyerAdRevenue(Consumer<AppsFlyerAdEvent> adEventListener) {
        this.adEventListener = adEventListener;
    }

    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        instance = adRevenue;
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                                    double revenue, Map<String, String> params) {
        AppsFlyerAdRevenue current = instance;
        if (current == null) {
            Log.w(TAG, "logAdRevenue before initialize: dropped");
            return;
        }
        AppsFlyerAdEvent event = new AppsFlyerAdEvent(monetizationNetwork, mediationNetwork.name(),
                currency.getCurrencyCode(), revenue, params);
        Log.d(TAG, event.toString());
        if (current.adEventListener != null) {
            current.adEventListener.accept(event);
        }
    }

    public static class Builder {
        private Consumer<AppsFlyerAdEvent> adEventListener;

        public Builder(Application application) {
        }

        public Builder adEventListener(Consumer<AppsFlyerAdEvent> adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue(adEventListener);
        }
    }
}
