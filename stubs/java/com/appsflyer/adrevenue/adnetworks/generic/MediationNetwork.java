/*
 * Stand-in for AppsFlyer's ad-revenue connector (see AppsFlyerAdRevenue): the mediation platform
 * an ad came through.
 */
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    ironsource
}
