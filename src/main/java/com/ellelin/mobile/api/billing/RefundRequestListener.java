/*
 * Told whether a refund request succeeded; a failure carries message and code.
 */
package com.ellelin.mobile.api.billing;

public interface RefundRequestListener {
  void onSuccess();

  void onFailure(String errorMessage, BillingErrorCode errorCode);
}
