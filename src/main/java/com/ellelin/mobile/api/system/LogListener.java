/*
 * Success gives a URI string; failure gives an error message.
 */
package com.ellelin.mobile.api.system;

/**
 * Outcome of generateAndSendDeviceLogs.
 */
public interface LogListener {

    void onError(String error);

    void onSuccess(String uri);
}
