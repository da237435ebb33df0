package com.ellelin.mobile.api.advertising;

public final class BuildConfig {
    public static final boolean adQualityEnabled = false;
    public static final boolean DEBUG = false;
    public static final String[] IRON_SOURCE_VERSIONS = {"IronSource SDK: 8.8.0", "AdQuality SDK disabled",
            "Google AdMob SDK: 23.6.0", "Google AdMob Adapter: 4.3.49", "Applovin SDK: 13.2.0",
            "Applovin Adapter: 4.3.53", "Chartboost SDK: 9.8.3", "Chartboost Adapter: 4.3.19",
            "MetaAudienceNetwork SDK: 6.20.0", "MetaAudienceNetwork Adapter: 4.3.50", "UnityAds SDK: 4.14.2",
            "UnityAds Adapter: 4.3.54", "Liftoff SDK: 7.5.0", "Liftoff Adapter: 4.3.30", "HyprMx SDK: 6.4.2",
            "HyprMx Adapter: 4.3.13", "InMobi SDK: 10.8.3", "InMobi Adapter: 4.3.30", "Mintegral SDK: 16.9.71",
            "Mintegral Adapter: 4.3.40", "MyTarget SDK: 5.27.1", "MyTarget Adapter: 4.3.0", "Pangle SDK: 7.1.0.8",
            "Pangle Adapter: 4.3.41", "Digital Turbine SDK: 8.3.7", "Digital Turbine Adapter: 4.3.38",
            "Moloco SDK: 3.9.0", "Moloco Adapter: 4.3.17", "Yandex SDK disabled"};
    public static final String LIBRARY_PACKAGE_NAME = "com.ellelin.mobile.api.advertising";
    public static final String BUILD_TYPE = "release";
}
