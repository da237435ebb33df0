/*
 * Gives BillingApi a protocol whose callbacks fire at once on the calling thread. Initialization,
 * payments, subscription updates, completion and refunds succeed, and product details are
 * fabricated from the ids. Queries for active subscriptions and for unvalidated purchases return
 * empty results. Restore fails with FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM, and formatPrice returns
 * null.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Dummy billing api to use for unsupported platforms
 * It behaves like Billing but doesn't actually take money.
 */
public class DummyBillingApi extends BillingApi {

  public DummyBillingApi() {
    super(new DummyBillingProtocol());
  }

  private static final class DummyBillingProtocol implements BillingProtocol {

    /**
     * Builds one ProductDetails per id, in order, with sku and title set to the id and type
     * "subs"; for example, ["gold"] gives sku gold, title gold, type subs. A null array throws
     * NullPointerException.
     */
    private List<ProductDetails> mapIdsToSubscriptions(String[] subscriptionsIds) {
      List<ProductDetails> details = new ArrayList<>(subscriptionsIds.length);
      for (String subscriptionId : subscriptionsIds) {
        ProductDetails detail = new ProductDetails();
        detail.setSku(subscriptionId);
        detail.setType("subs");
        detail.setTitle(subscriptionId);
        details.add(detail);
      }
      return details;
    }

    @Override
    public void initialize(InitializationListener listener) {
      // Succeeds immediately, so initialization never fails here.
      listener.onSuccess();
    }

    @Override
    public void makePayment(String productId, String extraData, PaymentListener listener) {
      // Only the sku is set on the returned PurchaseInfo.
      PurchaseInfo purchaseInfo = new PurchaseInfo();
      purchaseInfo.setSku(productId);
      listener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
    }

    @Override
    public void updateSubscription(String newProductId, String oldProductId, SubscriptionProrationMode prorationMode, String extraData, PaymentListener listener) {
      PurchaseInfo purchaseInfo = new PurchaseInfo();
      // Reports the new product id, not the old one, as a PURCHASE.
      purchaseInfo.setSku(newProductId);
      listener.onSuccess(PaymentOperation.PURCHASE, purchaseInfo);
    }

    @Override
    public void getProductsDetails(String[] productsIds, ProductsDetailsListener listener) {
      // Every product, in-app or not, comes back typed as a subscription.
      listener.onSuccess(mapIdsToSubscriptions(productsIds));
    }

    @Override
    public void getActiveSubscriptions(long clientTimestamp, String[] subscriptionsIds, ActiveSubscriptionsListener subscriptionsListener) {
      // Always empty, so no subscription ever appears active.
      subscriptionsListener.onSuccess(Collections.<String, ProductDetails>emptyMap());
    }

    @Override
    public void completePayment(String eventId, BillingOperationHandler billingOperationHandler) {
      billingOperationHandler.onSuccess();
    }

    @Override
    public void requestNotValidatedPurchases(NotValidatedPurchasesListener listener) {
      // Always empty, so there is never anything to validate.
      listener.onSuccess(Collections.<PurchaseInfo>emptyList());
    }

    @Override
    public void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
      // do nothing
    }

    @Override
    public void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
      // do nothing
    }

    @Override
    public void restorePayments(PurchasesRestoreListener listener) {
      listener.onFailure("DummyBillingApi does not support restoring payments", BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM);
    }

    @Override
    public boolean isRestorePaymentsAvailable() {
      return false;
    }

    @Override
    public void beginRefundProcess(String transactionId, RefundRequestListener listener) {
      // Succeeds even though restorePayments reports the feature unsupported.
      listener.onSuccess();
    }

    @Override
    public String formatPrice(long priceMicros, String currencyCodeFallback, String localeIdentifier) {
      // Callers must handle a null result here.
      return null;
    }
  }
}
