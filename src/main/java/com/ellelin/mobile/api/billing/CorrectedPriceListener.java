/*
 * Callback receiving a localized price string, or an error message with its code.
 */
package com.ellelin.mobile.api.billing;

public interface CorrectedPriceListener {
  void onSuccess(String localizedPrice);
  void onFailure(String error, BillingErrorCode errorCode);
}
