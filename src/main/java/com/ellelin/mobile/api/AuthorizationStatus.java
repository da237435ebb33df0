package com.ellelin.mobile.api;

/**
 * Whether the app may post notifications. The ordinal is what reaches the engine, so the order is
 * the usual one of these statuses; Android answers only DENIED or AUTHORIZED.
 */
public enum AuthorizationStatus {
    NOT_DETERMINED,
    DENIED,
    AUTHORIZED
}
