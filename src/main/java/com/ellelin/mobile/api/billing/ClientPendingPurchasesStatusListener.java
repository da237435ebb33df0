/*
 * Extends the pending-purchase status callback with getters for the listeners to use on those
 * purchases. It also supplies DEFAULT, an instance whose every callback does nothing.
 */
package com.ellelin.mobile.api.billing;

import com.ellelin.mobile.api.billing.server.PaymentValidationListener;

import java.util.List;

/**
 *  A combination of PendingPurchasesStatusListener and specific PaymentListener and
 *  PaymentValidationListener which will be used for pending purchases.
 */
public interface ClientPendingPurchasesStatusListener extends PendingPurchasesStatusListener {
  PaymentListener getPaymentListener();

  PaymentValidationListener getPaymentValidationListener();

  /**
   * An interface constant, so there is one shared instance. It ignores status updates, and its
   * getters return the same no-op listeners on every call.
   */
  ClientPendingPurchasesStatusListener DEFAULT = new ClientPendingPurchasesStatusListener() {
    @Override
    public void onStatusUpdated(List<PurchaseInfo> purchasesList) {
    }

    // Created once together with DEFAULT, so getPaymentListener never allocates.
    private final PaymentListener defaultInAppPaymentListener = new PaymentListener() {
      @Override
      public void onFailure(PaymentOperation operation, PurchaseInfo purchaseInfo, String subErrorCode, BillingErrorCode errorCode) {

      }

      @Override
      public void onSuccess(PaymentOperation operation, PurchaseInfo purchaseInfo) {

      }
    };

    // Ignores success, failure and pending validation results alike.
    private final PaymentValidationListener defaultPaymentValidationListener = new PaymentValidationListener() {
      @Override
      public void onSuccess(PurchaseInfo info, String receipt) {

      }

      @Override
      public void onFailure(PurchaseInfo info, String error, BillingErrorCode code) {

      }

      @Override
      public void onPending(PurchaseInfo info) {

      }
    };

    @Override
    public PaymentListener getPaymentListener() {
      return defaultInAppPaymentListener;
    }

    @Override
    public PaymentValidationListener getPaymentValidationListener() {
      return defaultPaymentValidationListener;
    }
  };
}
