/*
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient:billing):
 * the listener of acknowledgePurchase, called on the main thread.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
