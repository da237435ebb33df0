/*
 * Callback for an active-subscriptions query: either a map from SKU to ProductDetails, or an error
 * message with its code.
 */
package com.ellelin.mobile.api.billing;

import java.util.Map;

public interface ActiveSubscriptionsListener {

  void onSuccess(Map<String, ProductDetails> activeSkuToSubscriptionInfoMap);

  void onFailure(String errorMessage, BillingErrorCode errorCode);
}
