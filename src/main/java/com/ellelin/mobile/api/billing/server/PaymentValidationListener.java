package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.BillingErrorCode;
import com.ellelin.mobile.api.billing.PurchaseInfo;

/**
 * Result of validating a purchase: valid with its receipt, refused, or still pending.
 */
public interface PaymentValidationListener {
    void onSuccess(PurchaseInfo info, String receipt);
    void onFailure(PurchaseInfo info, String error, BillingErrorCode code);
    void onPending(PurchaseInfo info);
}
