/*
 * Receives a billing event's outcome: success, failure or pending purchase.
 */
package com.ellelin.mobile.api.billing.server;

public interface BillingEventHandler {
    void onSuccess(String data);
    void onFailure(Boolean isFatal, String error);
    void onPendingPurchase(String itemId);
}
