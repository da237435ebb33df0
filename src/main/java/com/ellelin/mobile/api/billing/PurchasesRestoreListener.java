/*
 * Receives a restore's base64 receipt and earlier product SKUs, or a failure.
 */
package com.ellelin.mobile.api.billing;

public interface PurchasesRestoreListener {
  void onSuccess(String base64Receipt, String[] previousProductsSkus);

  void onFailure(String errorMessage, BillingErrorCode errorCode);
}
