/*
 * Platform billing operations, each reporting its result through the listener or handler passed
 * in. AndroidBillingApi and DummyBillingApi's nested protocol implement it, and DummyBillingApi
 * hands its implementation to BillingApi's constructor.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

public interface BillingProtocol {

  void initialize(InitializationListener listener);

  /**
   * AndroidBillingApi forwards this second argument to its sdk as the developer payload.
   */
  void makePayment(String productId, String extraData, PaymentListener listener);

  void updateSubscription(String newProductId, String oldProductId, SubscriptionProrationMode prorationMode,
      String extraData, PaymentListener listener);

  void getProductsDetails(String[] productsIds, final ProductsDetailsListener listener);

  void getActiveSubscriptions(long clientTimestamp, String[] subscriptionsIds, ActiveSubscriptionsListener subscriptionsListener);

  /**
   * AndroidBillingApi forwards this value to its sdk as sdkPayload.
   */
  void completePayment(String eventId, BillingOperationHandler handler);

  void requestNotValidatedPurchases(NotValidatedPurchasesListener listener);

  void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener);

  void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener);

  void restorePayments(PurchasesRestoreListener listener);

  /**
   * Both shown implementations return false.
   */
  boolean isRestorePaymentsAvailable();

  void beginRefundProcess(String transactionId, RefundRequestListener listener);

  /**
   * The dummy implementation returns null, so callers must handle a null string.
   */
  String formatPrice(long priceMicros, String currencyCodeFallback, String localeIdentifier);
}
