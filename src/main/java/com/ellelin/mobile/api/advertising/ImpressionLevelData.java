/*
 * Holds the details of one ad impression in mutable fields with getters and setters. Every String
 * field starts non-null and its setter ignores null, so the String getters never return null;
 * currency starts as USD and the others as empty strings. The two double fields start at 0.0 and
 * accept any value, including negatives or NaN. toString renders all fourteen fields on one line.
 */
package com.ellelin.mobile.api.advertising;

public class ImpressionLevelData {

    private String demandSource = "";
    private String impressionId = "";
    private double netPayout = 0.0;
    private String placementType = "";
    private String priceAccuracy = "";
    private String renderingSDK = "";
    private String countryCode = "";
    /**
     * The only field with a non-empty default; setCurrency(null) leaves USD in place.
     */
    private String currency = "USD";
    private String instanceId = "";
    private String placement = "";
    private double lifetimeRevenue = 0.0;
    private String ab = "";
    private String segmentName = "";
    private String encryptedCpm = "";

    public String getAB() {
        return ab;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDemandSource() {
        return demandSource;
    }

    public String getEncryptedCpm() {
        return encryptedCpm;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public double getLifetimeRevenue() {
        return lifetimeRevenue;
    }

    public double getNetPayout() {
        return netPayout;
    }

    public String getPlacement() {
        return placement;
    }

    public String getPlacementType() {
        return placementType;
    }

    public String getPriceAccuracy() {
        return priceAccuracy;
    }

    public String getRenderingSDK() {
        return renderingSDK;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setAB(String ab) {
        // A null argument keeps the previous value instead of clearing it, as in every String
        // setter here, so a field can only be emptied by passing an empty string.
        if (ab != null) {
            this.ab = ab;
        }
    }

    public void setCountryCode(String countryCode) {
        if (countryCode != null) {
            this.countryCode = countryCode;
        }
    }

    public void setCurrency(String currency) {
        if (currency != null) {
            this.currency = currency;
        }
    }

    public void setDemandSource(String demandSource) {
        if (demandSource != null) {
            this.demandSource = demandSource;
        }
    }

    public void setEncryptedCpm(String encryptedCpm) {
        if (encryptedCpm != null) {
            this.encryptedCpm = encryptedCpm;
        }
    }

    public void setImpressionId(String impressionId) {
        if (impressionId != null) {
            this.impressionId = impressionId;
        }
    }

    public void setInstanceId(String instanceId) {
        if (instanceId != null) {
            this.instanceId = instanceId;
        }
    }

    /**
     * A primitive double needs no null guard, and no range check is made.
     */
    public void setLifetimeRevenue(double lifetimeRevenue) {
        this.lifetimeRevenue = lifetimeRevenue;
    }

    public void setNetPayout(double netPayout) {
        this.netPayout = netPayout;
    }

    public void setPlacement(String placement) {
        if (placement != null) {
            this.placement = placement;
        }
    }

    public void setPlacementType(String placementType) {
        if (placementType != null) {
            this.placementType = placementType;
        }
    }

    public void setPriceAccuracy(String priceAccuracy) {
        if (priceAccuracy != null) {
            this.priceAccuracy = priceAccuracy;
        }
    }

    public void setRenderingSDK(String renderingSDK) {
        if (renderingSDK != null) {
            this.renderingSDK = renderingSDK;
        }
    }

    public void setSegmentName(String segmentName) {
        if (segmentName != null) {
            this.segmentName = segmentName;
        }
    }

    @Override
    public String toString() {
        // The %f conversions print six decimals in the default locale, e.g. netPayout 0.5 becomes
        // '0.500000', and some locales use a comma as the decimal separator.
        return String.format(
                "ImpressionLevelData: demandSource='%s', impressionId='%s', netPayout='%f', placementType='%s'," +
                        " priceAccuracy='%s', renderingSDK='%s', countryCode='%s', currency='%s', instanceId='%s', placement='%s'," +
                        " lifetimeRevenue='%f', ab='%s', segmentName='%s', encryptedCpm='%s'",
                demandSource, impressionId, netPayout, placementType, priceAccuracy,
                renderingSDK, countryCode, currency, instanceId, placement,
                lifetimeRevenue, ab, segmentName, encryptedCpm);
    }
}
