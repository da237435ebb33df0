/*
 * Stand-in for Play Billing's BillingClientStateListener (com.android.billingclient:billing):
 * the connection listener, called on the main thread.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
