/*
 * Callback for billing initialization: success, or an error message with its code.
 */
package com.ellelin.mobile.api.billing;

public interface InitializationListener {
  void onSuccess();
  void onFail(String error, BillingErrorCode errorCode);
}
