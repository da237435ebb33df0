/*
 * Public string constants that name ad revenue fields, such as segment name, lifetime revenue,
 * encrypted CPM and impression id; the class declares nothing else.
 */
package com.ellelin.mobile.api.advertising;

public final class AdRevenueConsts {
    public static final String ABTEST = "ab";
    public static final String SEGMENT_NAME = "segmentName";
    public static final String RENDERING_SDK = "renderingSdk";
    public static final String LIFETIME_REVENUE = "lifetimeRevenue";
    public static final String PRICE_ACCURACY_NAME = "priceAccuracyName";
    public static final String ENCRYPTED_CPM = "encryptedCPM";
    public static final String IMPRESSION_ID = "impressionId";
}
