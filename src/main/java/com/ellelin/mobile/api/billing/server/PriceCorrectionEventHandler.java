/*
 * Receives a corrected price as a string, or a failure message.
 */
package com.ellelin.mobile.api.billing.server;

public interface PriceCorrectionEventHandler {
    void onSuccess(String correctionPrice);
    void onFailure(String error);
}
