/*
 * Stand-in for the Usercentrics consent SDK's answer of how the user closed a form (see
 * Usercentrics.java).
 */
package com.usercentrics.sdk;

public enum UsercentricsUserInteraction {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR
}
