/*
 * Stand-in for the Usercentrics consent SDK's first-layer style settings (see Usercentrics.java).
 * The stand-in shows no form, so nothing of them is kept.
 */
package com.usercentrics.sdk;

public class FirstLayerStyleSettings {
    public FirstLayerStyleSettings(UsercentricsLayout layout, Object headerImage, Object title, Object message,
                                   Object buttonLayout, Integer backgroundColor, Integer cornerRadius, Integer overlayColor) {
    }
}
