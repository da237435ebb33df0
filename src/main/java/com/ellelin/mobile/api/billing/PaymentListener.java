/*
 * Outcome of a payment operation with its purchase; failures add sub-error and error codes.
 */
package com.ellelin.mobile.api.billing;

public interface PaymentListener {
  void onSuccess(PaymentOperation operation, PurchaseInfo purchaseInfo);

  void onFailure(PaymentOperation operation, PurchaseInfo purchaseInfo, String subErrorCode, BillingErrorCode errorCode);
}
