/*
 * Stand-in for the Usercentrics consent SDK's popup position of the first layer (see
 * Usercentrics.java).
 */
package com.usercentrics.sdk;

public enum PopupPosition {
    CENTER
}
