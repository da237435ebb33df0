package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Result of AndroidBillingSdk's purchase queries, after its cached purchase maps are refreshed.
 */
interface InnerPurchasesResponseListener {
    void onSuccess(@NonNull List<Purchase> purchases);

    void onFailure(@NonNull BillingResult result);
}
