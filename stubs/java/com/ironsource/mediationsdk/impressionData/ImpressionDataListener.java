/*
 * Stand-in for the ironSource mediation SDK 7.x (see IronSource): told of each shown ad.
 */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
