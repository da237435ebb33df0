/*
 * Stand-in for AppsFlyer's ad-revenue connector (see AppsFlyerAdRevenue): one logged ad revenue.
 */
package com.appsflyer.adrevenue.data.model;

import java.util.Map;

public class AppsFlyerAdEvent {
    private final String monetizationNetwork;
    private final String mediationNetwork;
    private final String currency;
    private final double revenue;
    private final Map<String, String> params;

    public AppsFlyerAdEvent(String monetizationNetwork, String mediationNetwork, String currency, double revenue,
                            Map<String, String> params) {
        this.monetizationNetwork = monetizationNetwork;
        this.mediationNetwork = mediationNetwork;
        this.currency = currency;
        this.revenue = revenue;
        this.params = params;
    }

    @Override
    public String toString() {
        return "af_ad_revenue " + monetizationNetwork + " via " + mediationNetwork + ": " + revenue + " " + currency
                + " " + params;
    }
}
