package com.ellelin.mobile.network.errors;

/**
 * Sent to native code by ordinal: the order of the constants is part of that contract.
 */
public enum NetworkErrorType {
    UNSPECIFIED_ERROR,
    CONNECTION_LOST,
    TIMEOUT,
    HTTP_ERROR
}
