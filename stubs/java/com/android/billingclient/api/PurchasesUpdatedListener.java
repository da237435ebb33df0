/*
 * Stand-in for Play Billing's PurchasesUpdatedListener (com.android.billingclient:billing):
 * the listener told of every purchase flow's result, called on the main thread.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
