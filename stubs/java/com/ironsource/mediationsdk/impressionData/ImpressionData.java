/*
 * Stand-in for the ironSource mediation SDK 7.x (see IronSource): one shown ad. The stand-in's ads
 * are its own, with no auction behind them, so they earn nothing and the values an auction would
 * give are null.
 */
package com.ironsource.mediationsdk.impressionData;

public class ImpressionData {
    private final String auctionId;
    private final String adUnit;
    private final String country;
    private final String placement;
    private final String segmentName;

    public ImpressionData(String auctionId, String adUnit, String country, String placement, String segmentName) {
        this.auctionId = auctionId;
        this.adUnit = adUnit;
        this.country = country;
        this.placement = placement;
        this.segmentName = segmentName;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getAdUnit() {
        return adUnit;
    }

    public String getAdNetwork() {
        return "ironsource";
    }

    public String getInstanceName() {
        return "ironsource";
    }

    public String getInstanceId() {
        return "0";
    }

    public String getCountry() {
        return country;
    }

    public String getPlacement() {
        return placement;
    }

    public Double getRevenue() {
        return 0.0;
    }

    public Double getLifetimeRevenue() {
        return 0.0;
    }

    public String getPrecision() {
        return null;
    }

    public String getAb() {
        return null;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public String getEncryptedCPM() {
        return null;
    }
}
