/*
 * Callback giving the purchases still awaiting validation, or why the query failed.
 */
package com.ellelin.mobile.api.billing;

import java.util.List;

public interface NotValidatedPurchasesListener {
  void onSuccess(List<PurchaseInfo> notValidatedPurchases);

  void onFailure(String errorMessage, BillingErrorCode errorCode);
}
