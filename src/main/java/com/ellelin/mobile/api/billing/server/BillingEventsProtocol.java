/*
 * Declares the outgoing billing events, one or more per store platform, and each call takes the
 * handler that receives its outcome. Purchase-style events answer through BillingEventHandler.
 * Starting or removing a payment and the Apple restore answer through BillingOperationHandler. The
 * price query answers through PriceCorrectionEventHandler, so a caller must pick the handler type
 * that matches the event it sends.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.ProductDetails;

import java.util.List;

public interface BillingEventsProtocol {

    // android
    void sendAndroidMobilePaymentEvent(
            String objectid,
            String signature,
            BillingEventHandler handler);

    /**
     * Takes the same arguments as the one-time Android payment event above; only the event kind
     * differs.
     */
    void sendAndroidSubscriptionMobilePaymentEvent(
            String objectid,
            String signature,
            BillingEventHandler handler);

    // amazon
    void sendAmazonMobilePaymentEvent(
            Boolean isRest,
            String token,
            String cookie,
            BillingEventHandler handler);

    void sendRemoveStartedPaymentEvent(String payment_id, BillingOperationHandler handler);
    void sendAppleMobileRestoreEvent(String receipt, List<ProductDetails> products, BillingOperationHandler handler);
    void sendHuaweiMobilePaymentEvent(String extra, BillingEventHandler handler);
    void sendDummyDesktopMobilePaymentEvent(String payment_id, BillingEventHandler handler);
    void sendStartPaymentEvent(
            String productArg,
            String paymentIdArg,
            String currencyArg,
            String countryArg,
            BillingOperationHandler operationHandler);
    void sendAppleMobilePaymentEvent(String receipt, String transaction, BillingEventHandler handler);
    /**
     * The only event whose result arrives through PriceCorrectionEventHandler, as a price string
     * or an error message.
     */
    void sendGetCorrectedPriceEvent(String currencyArg, PriceCorrectionEventHandler handler);
}
