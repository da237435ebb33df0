/*
 * Stand-in for Play Billing's ConsumeResponseListener (com.android.billingclient:billing):
 * the listener of consumeAsync, called on the main thread.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
