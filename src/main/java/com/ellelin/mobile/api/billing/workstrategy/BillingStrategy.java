/*
 * Declares the operations a billing backend must provide on top of a BillingClient: starting a
 * purchase flow, starting a subscription replacement flow, and looking up in-app or subscription
 * product details. Both purchase flows are marked for the UI thread and need an Activity. Queries
 * may be called from any thread and deliver their results later through an
 * InnerProductDetailsListener, not through a return value.
 */
package com.ellelin.mobile.api.billing.workstrategy;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ellelin.mobile.api.billing.InnerProductDetails;
import com.ellelin.mobile.api.billing.InnerProductDetailsListener;

import java.util.List;

public interface BillingStrategy {

    @UiThread
    void launchBillingFlowForMakingPayment(@NonNull BillingClient billingClient,
                                           @NonNull InnerProductDetails innerProductDetails,
                                           @NonNull Activity activity);

    /**
     * Both implementations pass subscriptionReplacementMode unchanged to the billing library's
     * subscription update parameters, together with the previous purchase's token.
     */
    @UiThread
    void launchBillingFlowForUpdatingSubscription(@NonNull BillingClient billingClient,
                                                  @NonNull Activity activity,
                                                  @NonNull Purchase previousPurchase,
                                                  int subscriptionReplacementMode,
                                                  @NonNull InnerProductDetails newSubscriptionProductDetails);

    @AnyThread
    void queryInApps(@NonNull BillingClient billingClient,
                     @NonNull List<String> ids,
                     @NonNull InnerProductDetailsListener listener);

    @AnyThread
    void querySubscriptions(@NonNull BillingClient billingClient,
                            @NonNull List<String> ids,
                            @NonNull InnerProductDetailsListener listener);

}
