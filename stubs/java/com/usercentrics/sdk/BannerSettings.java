/*
 * Stand-in for the Usercentrics consent SDK's banner settings (see Usercentrics.java). The stand-
 * in shows no form, so nothing of them is kept.
 */
package com.usercentrics.sdk;

public class BannerSettings {
    public BannerSettings(GeneralStyleSettings generalStyleSettings, FirstLayerStyleSettings firstLayerStyleSettings,
                          Object secondLayerStyleSettings, String variantName) {
    }
}
