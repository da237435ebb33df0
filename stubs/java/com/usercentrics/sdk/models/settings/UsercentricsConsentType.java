/*
 * Stand-in for the Usercentrics consent SDK's consent type: how a decision was given (see
 * Usercentrics.java).
 */
package com.usercentrics.sdk.models.settings;

public enum UsercentricsConsentType {
    EXPLICIT
}
