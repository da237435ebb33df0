/*
 * Stand-in for the Usercentrics consent SDK's general style settings (see Usercentrics.java). The
 * stand-in shows no form, so nothing of them is kept.
 */
package com.usercentrics.sdk;

public class GeneralStyleSettings {
    public GeneralStyleSettings(Integer textColor, Integer layerBackgroundColor, Integer layerBackgroundSecondaryColor,
                                Integer linkColor, Integer tabColor, Integer bordersColor, Object toggleStyleSettings,
                                Object font, Object logo, Object links, Boolean disableSystemBackButton,
                                Boolean windowFullscreen, Object landscapeLayout) {
    }
}
