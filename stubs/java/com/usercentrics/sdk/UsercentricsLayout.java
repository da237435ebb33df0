/*
 * Stand-in for the Usercentrics consent SDK's first-layer layout (see Usercentrics.java). The
 * stand-in shows no form, so nothing of it is kept.
 */
package com.usercentrics.sdk;

public abstract class UsercentricsLayout {

    public static class Popup extends UsercentricsLayout {
        public Popup(PopupPosition position, Integer horizontalMarginInDp, Integer verticalMarginInDp) {
        }
    }
}
