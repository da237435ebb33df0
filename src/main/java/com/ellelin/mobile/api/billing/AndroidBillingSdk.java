/*
 * Wraps the Google Play BillingClient to query product details, launch purchase and
 * subscription-replacement flows, complete (consume or acknowledge) purchases, and report
 * purchases that move into or out of the PENDING state. Public entry points first call
 * isServiceReady; when the client is not connected, the call is queued in tasks as a runnable that
 * re-enters the same method, and BillingClientListener re-posts it once setup succeeds. Every
 * BillingClient callback in this class is handed to runOnGLThread before it reads or changes the
 * shared collections. Detail queries fill detailsMap, and purchase queries refresh
 * inAppPurchasesMap and subscriptionPurchasesMap. makePayment, updateSubscription, completePayment
 * and the PurchaseInfo builders all read from those caches. innerPaymentListener holds the single
 * purchase flow in progress until onPurchasesUpdated resolves it.
 */
package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Registered as the BillingClient's PurchasesUpdatedListener, so the results of every billing flow
 * launched through this client arrive in onPurchasesUpdated.
 */
final class AndroidBillingSdk implements PurchasesUpdatedListener {

    private static final Log LOG = AndroidLog.forClass(AndroidBillingSdk.class);

    /**
     * Used to build the client, to register the onDestroy cleanup, to launch billing flows and to
     * reach the UI thread through runOnUiThread.
     */
    @NonNull private final BaseActivity activity;
    private final BillingClient billingClient;
    /**
     * Receives the lists built by sendUpdatedPurchases; while it is null those lists are built and
     * then discarded.
     */
    private PendingPurchasesStatusListener pendingPurchasesStatusListener = null;
    /**
     * Holds at most one purchase flow in progress; innerMakePayment and updateSubscription
     * overwrite it, so starting a second flow before the first resolves drops the first caller's
     * listener.
     */
    @Nullable private InnerPaymentListener innerPaymentListener = null;
    /**
     * When a detail query returns a non-OK result, repeatIfPossible is asked first; the failure
     * reaches the listener only when it returns false.
     */
    private final RequestRepeater requestRepeater;

    private final RenderingThreadRunner glThread = new RenderingThreadRunner();
    /**
     * Deferred calls queued by isServiceReady while the client is not ready; every setup result
     * empties the list, and only an OK result runs the queued calls.
     */
    private final List<Runnable> tasks = new LinkedList<>();

    /**
     * Order IDs last seen in the PENDING state. onPurchasesUpdated uses them to skip orders it
     * already knows, sendUpdatedPurchases uses them to detect a PENDING to PURCHASED change, and
     * the two pruning loops drop orders the store no longer returns.
     */
    private final Set<String> pendingPurchaseOrders = new HashSet<>();

    /**
     * SkuDetails keyed by SKU, filled by both detail queries; entries are overwritten by newer
     * queries and cleared only on activity destroy. Payment, completion and PurchaseInfo building
     * depend on the SKU being present here.
     */
    private final Map<String, SkuDetails> detailsMap = new HashMap<>();
    /**
     * Keyed by the first SKU of each purchase and rebuilt from scratch on every OK in-app query,
     * so a purchase sharing a SKU with an earlier one in the same response replaces it.
     */
    private final Map<String, Purchase> inAppPurchasesMap = new HashMap<>();
    /**
     * Same rules as the in-app map, rebuilt only by OK "subs" queries.
     */
    private final Map<String, Purchase> subscriptionPurchasesMap = new HashMap<>();

    /**
     * Builds a client that reports purchase updates to this object and allows pending purchases,
     * then ties its teardown to the activity lifecycle.
     */
    AndroidBillingSdk(@NonNull BaseActivity activity) {
        this.activity = activity;
        this.requestRepeater = new RequestRepeater();

        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        activity.addListener(new ActivityLifecycleListener() {
            @Override
            public void onDestroy() {
                // Posted through runOnGLThread so the clearing runs in the same sequence as
                // billing callbacks that touch these collections, instead of racing them from the
                // lifecycle callback.
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        tasks.clear();
                        detailsMap.clear();
                        inAppPurchasesMap.clear();
                        subscriptionPurchasesMap.clear();

                        // endConnection is only called on a connected client; a client that never
                        // finished setup is left as it is.
                        if (billingClient.isReady()) {
                            billingClient.endConnection();
                        }
                    }
                });
            }
        });
    }

    /**
     * Three outcomes: an already connected client reports success at once; a client that is not
     * ready starts a connection whose result goes to the listener; a connected client with a null
     * listener does nothing.
     */
    void initialize(@Nullable final InitializationListener listener) {
        if (billingClient.isReady() && listener != null) {
            listener.onSuccess();
        }
        else if (!billingClient.isReady()) {
            // No onServiceUnsupported runnable is passed, so a failed setup is reported only
            // through the listener's onFail.
            final BillingClientListener billingClientListener = new BillingClientListener(null, listener);
            billingClient.startConnection(billingClientListener);
        }
    }

    /**
     * The listener is called from sendUpdatedPurchases only when that method builds a non-empty
     * list.
     */
    void setPendingPurchaseStatusListener(@Nullable final PendingPurchasesStatusListener listener) {
        pendingPurchasesStatusListener = listener;
    }

    void removePendingPurchaseStatusListener() {
        pendingPurchasesStatusListener = null;
    }

    /**
     * Product IDs can belong to either product type, so the same SKU list is sent to both the
     * in-app query and the subscription query, and a wrapper listener merges the two answers into
     * one list before calling the caller's listener.
     */
    void getProductsDetails(final List<String> skus, final ProductsDetailsListener listener) {
        // Since separate queries for in apps and subscriptions are used, this object helps ensures that all results are retrieved.
        ProductsDetailsListener detailsListener = new ProductsDetailsListener() {
            // Created per getProductsDetails call, so concurrent calls each track their own pair
            // of answers.
            private final DetailsSyncObject syncObject = new DetailsSyncObject();
            private final List<ProductDetails> result = new ArrayList<>();

            @Override
            public void onSuccess(final List<ProductDetails> detailsList) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first success stores its list and flips the state; the second
                        // appends its list and delivers the merged result. For example, with SKUs
                        // [a, b] where a is in-app and b is a subscription, the two answers [a]
                        // and [b] are delivered as one two-element list, ordered by which answer
                        // arrived first. In the error state neither case matches, so a late
                        // success is dropped.
                        switch (syncObject.syncState) {
                            case OTHER_DETAILS_NOT_RECEIVED:
                                result.addAll(detailsList);
                                syncObject.syncState = DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED;
                                break;
                            case OTHER_DETAILS_RECEIVED:
                                result.addAll(detailsList);
                                listener.onSuccess(result);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String errorMessage, final BillingErrorCode code) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure is forwarded only when it arrives before any success; it then
                        // moves the state to the error value so the other query's result is
                        // ignored.
                        if (syncObject.syncState == DetailsSyncObject.SyncState.OTHER_DETAILS_NOT_RECEIVED) {
                            syncObject.syncState = DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED_WITH_ERROR;
                            listener.onFailure(errorMessage, code);
                        }
                    }
                });
            }
        };

        // Both queries use the same wrapper; they run asynchronously and may answer in either
        // order.
        getInAppsDetails(skus, detailsListener);
        getSubscriptionsDetails(skus, detailsListener);
    }

    /**
     * Fails at once without calling the billing client.
     */
    void restorePayments(@NonNull PurchasesRestoreListener listener) {
        listener.onFailure("Feature is not supported on this platform",
                BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM);
    }

    /**
     * The runnable re-enters this method so that, if the client was not ready, the same request is
     * replayed after setup with the same listener.
     */
    void getActiveSubscriptions(ActiveSubscriptionsListener listener) {
        final Runnable current = new Runnable() {
            @Override
            public void run() {
                getActiveSubscriptions(listener);
            }
        };

        if (!isServiceReady(current, new Runnable() {
            @Override
            public void run() {
                listener.onFailure("Billing is not supported", BillingErrorCode.BILLING_UNAVAILABLE);
            }
        })) {
            return;
        }

        // queryPurchases rebuilds subscriptionPurchasesMap before calling onSuccess, so the loop
        // below reads the refreshed map rather than the purchases argument.
        queryPurchases("subs", new InnerPurchasesResponseListener() {
            @Override
            public void onSuccess(@NonNull List<Purchase> purchases) {
                Map<String, ProductDetails> allSkuDetails = new HashMap<>();

                LOG.debug("User active subscriptions: ");
                for (Map.Entry<String, Purchase> entry : subscriptionPurchasesMap.entrySet()) {
                    LOG.debug(entry.getKey());
                    // Each entry is turned into ProductDetails from the purchase's own JSON and
                    // signature, keyed by SKU in the map handed to the caller.
                    ProductDetails productInfo = ProductDetailsFactory.createForPurchasedProductDetails(entry.getValue().getOriginalJson(), entry.getValue().getSignature());
                    allSkuDetails.put(entry.getKey(), productInfo);
                }

                LOG.debug("User active subscriptions: onSuccess");

                listener.onSuccess(allSkuDetails);
            }

            @Override
            public void onFailure(@NonNull BillingResult result) {
                String message = String.format("Get active subscriptions error: Status code: %s, message: %s",
                        result.getResponseCode(), result.getDebugMessage());
                listener.onFailure(message, getCode(result));
            }
        });
    }

    /**
     * Collects every in-app and subscription purchase the store returns, fetches details for their
     * SKUs so that detailsMap can tell subscriptions apart, then converts them to PurchaseInfo.
     */
    void requestNotValidatedPurchases(NotValidatedPurchasesListener notValidatedPurchasesListener) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                requestNotValidatedPurchases(notValidatedPurchasesListener);
            }
        };

        if (!isServiceReady(task, new Runnable() {
            @Override
            public void run() {
                // Unlike most entry points, an unready client is reported here with
                // BillingErrorCode.ERROR rather than BILLING_UNAVAILABLE.
                notValidatedPurchasesListener.onFailure("Billing is not supported", BillingErrorCode.ERROR);
            }
        })) {
            return;
        }

        queryAllPurchases(new InnerPurchasesResponseListener() {
            @Override
            public void onSuccess(@NonNull final List<Purchase> list) {
                final List<PurchaseInfo> purchaseDetails = new ArrayList<>();

                List<String> skuList = new ArrayList<>();

                for (Purchase purchase : list) {
                    // Only the first SKU of each purchase is used, here and throughout the class.
                    skuList.add(purchase.getSkus().get(0));
                }

                // With no purchases the details lookup is skipped and an empty list is reported as
                // success.
                if (!skuList.isEmpty()) {
                    // The details call is made to fill detailsMap, which the loop reads; the
                    // detailsList argument itself is not used.
                    getProductsDetails(skuList, new ProductsDetailsListener() {
                        @Override
                        public void onSuccess(List<ProductDetails> detailsList) {
                            // Orders that are no longer returned by the store are dropped from the pending set
                            List<String> copyOfOrdersWithPendingStatus = new ArrayList<>(pendingPurchaseOrders);

                            boolean apiVerified = true;
                            // Stops at the first purchase whose first SKU is null; apiVerified
                            // then stays false and the whole call fails with "Receive invalid
                            // purchases data.".
                            for (int index = 0; index < list.size() && apiVerified; index++) {

                                Purchase purchase = list.get(index);

                                boolean isPending = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
                                String purchaseSku = purchase.getSkus().get(0);
                                String orderId = purchase.getOrderId();
                                apiVerified = purchaseSku != null;
                                if (apiVerified) {
                                    if (isPending) {
                                        // A pending order is recorded here so a later
                                        // onPurchasesUpdated for the same order is skipped in its
                                        // loop and handled by sendUpdatedPurchases.
                                        pendingPurchaseOrders.add(orderId);
                                    }
                                    PurchaseInfo purchaseinfo = new PurchaseInfo(
                                            purchaseSku,
                                            purchase.getSignature(),
                                            (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING),
                                            purchase.getOriginalJson(),
                                            isSubscription(detailsMap.get(purchaseSku)), purchase.getPurchaseToken());
                                    purchaseDetails.add(purchaseinfo);
                                }
                                // Every order visited in the loop is struck from the copy. If the
                                // loop stopped early, the orders of the unvisited purchases stay
                                // in the copy and are removed below as well.
                                copyOfOrdersWithPendingStatus.remove(orderId);
                            }

                            // Whatever is left in the copy was in the pending set but not among
                            // the returned purchases, so it is removed.
                            for (String orderId : copyOfOrdersWithPendingStatus) {
                                pendingPurchaseOrders.remove(orderId);
                            }


                            if (apiVerified) {
                                notValidatedPurchasesListener.onSuccess(purchaseDetails);
                            } else {
                                notValidatedPurchasesListener.onFailure("Receive invalid purchases data.", BillingErrorCode.ERROR);
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage, BillingErrorCode code) {
                            notValidatedPurchasesListener.onFailure(errorMessage, code);
                        }
                    });
                } else {
                    notValidatedPurchasesListener.onSuccess(purchaseDetails);
                }
            }

            @Override
            public void onFailure(@NonNull BillingResult billingResult) {
                String message = String.format("Purchases retrieving failed: Status code: %s, message: %s",
                        billingResult.getResponseCode(), billingResult.getDebugMessage());
                notValidatedPurchasesListener.onFailure(message, getCode(billingResult));
            }
        });
    }

    /**
     * Refreshes the SKU's details, then starts the store purchase flow; the result comes back
     * later through onPurchasesUpdated, which calls the listener. The listener may be null, and
     * every failure path checks it.
     */
    void makePayment(final String sku, final String extraDeveloperData, final PaymentListener listener) {

        final Runnable current = new Runnable() {
            @Override
            public void run() {
                makePayment(sku, extraDeveloperData, listener);
            }
        };

        if (!isServiceReady(current, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(PaymentOperation.PURCHASE,
                            createPurchaseInfoForError(sku, extraDeveloperData),
                            "Billing is not supported",
                            BillingErrorCode.BILLING_UNAVAILABLE);
                }
            }
        })) {
            return;
        }

        getProductsDetails(Collections.singletonList(sku), new ProductsDetailsListener() {
            @Override
            public void onSuccess(List<ProductDetails> detailsList) {
                // The details are read from detailsMap, which both detail queries have just
                // filled, rather than from detailsList.
                SkuDetails details = detailsMap.get(sku);

                // A SKU that neither query returned fails with IN_APP_UNAVAILABLE and no flow is
                // launched.
                if (details == null) {
                    if (listener != null) {
                        listener.onFailure(PaymentOperation.PURCHASE,
                                createPurchaseInfoForError(sku, extraDeveloperData),
                                "There is no in-app with sku = " + sku,
                                BillingErrorCode.IN_APP_UNAVAILABLE);
                    }
                    return;
                }

                innerMakePayment(details, extraDeveloperData, listener, sku);
            }

            @Override
            public void onFailure(String errorMessage, BillingErrorCode code) {
                if (listener != null) {
                    listener.onFailure(PaymentOperation.PURCHASE,
                            createPurchaseInfoForError(sku, extraDeveloperData),
                            errorMessage,
                            code);
                }
            }
        });
    }

    /**
     * Replaces the subscription bought under skuOfOldSubscription with skuOfNewSubscription using
     * the given replacement mode. It needs cached details for the new SKU and an active purchase
     * for the old SKU.
     */
    void updateSubscription(final String skuOfNewSubscription,
                            final String skuOfOldSubscription,
                            final int replacementMode,
                            final String extraDeveloperData,
                            final PaymentListener listener) {

        final Runnable current = new Runnable() {
            @Override
            public void run() {
                updateSubscription(skuOfNewSubscription, skuOfOldSubscription,
                        replacementMode,
                        extraDeveloperData,
                        listener);
            }
        };

        if (!isServiceReady(current, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(PaymentOperation.PURCHASE,
                            createPurchaseInfoForError(skuOfNewSubscription, extraDeveloperData),
                            "Billing is not supported",
                            BillingErrorCode.BILLING_UNAVAILABLE);
                }
            }
        })) {
            return;
        }

        // Only the cache is checked here; a miss triggers a details fetch first.
        final SkuDetails productDetails = detailsMap.get(skuOfNewSubscription);

        if (productDetails == null) {
            // After a successful fetch the method re-enters itself, which checks the cache again
            // and, on a hit, takes the else branch.
            getProductsDetails(Collections.singletonList(skuOfNewSubscription), new ProductsDetailsListener() {
                @Override
                public void onSuccess(List<ProductDetails> detailsList) {
                    updateSubscription(skuOfNewSubscription, skuOfOldSubscription,
                            replacementMode,
                            extraDeveloperData,
                            listener);
                }

                @Override
                public void onFailure(String errorMessage, BillingErrorCode code) {
                    if (listener != null) {
                        listener.onFailure(PaymentOperation.PURCHASE,
                                createPurchaseInfoForError(skuOfNewSubscription, extraDeveloperData),
                                errorMessage,
                                code);
                    }
                }
            });
        } else {
            // Refreshes subscriptionPurchasesMap first, so the lookup below sees the store's
            // current active subscriptions.
            queryPurchases("subs", new InnerPurchasesResponseListener() {
                @Override
                public void onSuccess(@NonNull List<Purchase> purchases) {
                    // The old SKU must have an active purchase; its purchase token is what the
                    // replacement parameters need. Unlike the other paths, this failure call does
                    // not check the listener for null.
                    final Purchase activeSubscriptionData = subscriptionPurchasesMap.get(skuOfOldSubscription);
                    if (activeSubscriptionData == null) {
                        listener.onFailure(PaymentOperation.PURCHASE,
                                createPurchaseInfoForError(skuOfNewSubscription, extraDeveloperData),
                                "Active subscription with " + skuOfOldSubscription + " SKU not found",
                                BillingErrorCode.OLD_SUBSCRIPTION_SKU_ERROR);

                        return;
                    }

                    // Set before the flow launches so that onPurchasesUpdated can match the result
                    // by the new SKU.
                    innerPaymentListener = new InnerPaymentListener(skuOfNewSubscription, extraDeveloperData, listener);

                    // launchBillingFlow needs the activity and is run through
                    // activity.runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BillingFlowParams.SubscriptionUpdateParams params =
                                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                            .setOldSkuPurchaseToken(activeSubscriptionData.getPurchaseToken())
                                            .setReplaceSkusProrationMode(replacementMode)
                                            .build();


                            BillingFlowParams flowParams =
                                    BillingFlowParams.newBuilder()
                                            .setSkuDetails(productDetails)
                                            .setSubscriptionUpdateParams(params)
                                            .build();

                            billingClient.launchBillingFlow(activity, flowParams);
                        }
                    });
                }

                @Override
                public void onFailure(@NonNull BillingResult result) {
                    String message = String.format("Update subscription failed: Status code: %s, message: %s",
                            result.getResponseCode(), result.getDebugMessage());
                    listener.onFailure(PaymentOperation.PURCHASE,
                            createPurchaseInfoForError(skuOfNewSubscription, extraDeveloperData),
                            message,
                            getCode(result));
                }
            });
        }
    }

    /**
     * Finishes a purchase so the store stops treating it as open: subscriptions are acknowledged
     * and in-app products consumed. The SKU must already be in detailsMap, because its type
     * decides which query to send.
     */
    void completePayment(String sku, BillingOperationHandler listener) {
        final Runnable current = new Runnable() {
            @Override
            public void run() {
                completePayment(sku, listener);
            }
        };

        if (!isServiceReady(current, new Runnable() {
            @Override
            public void run() {
                listener.onFailure("Billing is not supported", BillingErrorCode.BILLING_UNAVAILABLE);
            }
        })) {
            return;
        }

        final List<String> skuList = Collections.singletonList(sku);

        SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder();

        SkuDetails details = detailsMap.get(sku);

        // Without cached details the call fails with BILLING_OPERATION_FAILED and nothing is sent
        // to the store.
        if (details != null) {
            if (isSubscription(details)) {
                querySkuDetailsParams.setSkusList(skuList).setType("subs");
            } else {
                querySkuDetailsParams.setSkusList(skuList).setType("inapp");
            }

            // The query is for this one SKU, with the type taken from the cached details.
            billingClient.querySkuDetailsAsync(querySkuDetailsParams.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull final BillingResult billingResult,
                                                 @Nullable final List<SkuDetails> detailsList) {
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                SkuDetails skuDetails = null;
                                Purchase purchase = null;

                                if (detailsList != null) {
                                    for (final SkuDetails details : detailsList) {
                                        // The returned details are matched by SKU, and the
                                        // purchase is then taken from the map for that type. That
                                        // map was filled by the last purchase query and is not
                                        // refreshed here.
                                        if (details.getSku().equals(sku)) {
                                            skuDetails = details;
                                            if (isSubscription(details)) {
                                                purchase = subscriptionPurchasesMap.get(details.getSku());
                                            } else {
                                                purchase = inAppPurchasesMap.get(details.getSku());
                                            }

                                            break;
                                        }
                                    }
                                }

                                // No cached purchase for the SKU is treated as nothing left to
                                // complete, and success is reported.
                                if (purchase != null && skuDetails != null) {
                                    LOG.debug("onSkuDetailsResponse Got purchase for consume: {}", skuDetails);

                                    if (isSubscription(skuDetails)) {
                                        acknowledgePurchase(purchase, listener);
                                    } else {
                                        consumePurchase(purchase, listener);
                                    }
                                } else {
                                    listener.onSuccess();
                                }
                            } else {
                                final String message = String.format("Restore failed: Status code: %s, message: %s",
                                        billingResult.getResponseCode(), billingResult.getDebugMessage());
                                LOG.error("onSkuDetailsResponse error: " + message);
                                listener.onFailure(message, getCode(billingResult));
                            }
                        }
                    });
                }
            });
        }
        else {
            listener.onFailure("Before consuming the payment of the product, you must obtain the details of this product.",
                    BillingErrorCode.BILLING_OPERATION_FAILED);
        }
    }

    /**
     * Receives the result of every billing flow. On OK it refreshes both purchase maps, resolves
     * the waiting payment when a purchase's SKU matches it, and forwards pending changes. On any
     * other code it fails and clears the waiting payment.
     */
    @Override
    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, @Nullable final List<Purchase> list) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Refreshes both purchase maps asynchronously; the loop below does not wait
                    // for the refresh.
                    queryPurchasesHistory();

                    if (list != null) {
                        for (Purchase purchase : list) {


                            LOG.debug("onPurchasesUpdated Purchase successfully finished: {}", purchase);

                            // Orders already known as pending are left out of payment matching;
                            // their later state changes are reported only through
                            // sendUpdatedPurchases.
                            if (pendingPurchaseOrders.contains(purchase.getOrderId())) {
                                continue;
                            }

                            boolean isPending = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
                            // A new pending purchase is still reported to the waiting payment
                            // listener, with isPending true, and is added to the pending set.
                            if (isPending) {
                                pendingPurchaseOrders.add(purchase.getOrderId());
                            }

                            String sku = purchase.getSkus().get(0);

                            // The waiting payment is resolved only when a purchase in the update
                            // has the same first SKU; other purchases in the update leave it in
                            // place.
                            if (innerPaymentListener != null && innerPaymentListener.sku.equals(sku)) {
                                innerPaymentListener.listener.onSuccess(PaymentOperation.PURCHASE,
                                        new PurchaseInfo(
                                                sku,
                                                purchase.getSignature(),
                                                isPending,
                                                purchase.getOriginalJson(),
                                                isSubscription(detailsMap.get(sku)), purchase.getPurchaseToken()));

                                innerPaymentListener = null;
                            }
                        }

                        // Runs after the loop, so orders just added to the pending set are already
                        // included; for example, a new PENDING order is reported both to the
                        // payment listener and to the pending-status listener.
                        sendUpdatedPurchases(list);
                    }
                } else if (innerPaymentListener != null) {
                    innerPaymentListener.listener.onFailure(PaymentOperation.PURCHASE,
                            createPurchaseInfoForError(innerPaymentListener.sku, innerPaymentListener.payload),
                            String.format("Purchase failed: Status code: %s, message: %s", billingResult.getResponseCode(), billingResult.getDebugMessage()),
                            getCode(billingResult));

                    innerPaymentListener = null;
                }
            }
        });
    }

    /**
     * Gets Android billing products details API information for specified products IDs
     *
     * @param skuList IDs of products that need to be get
     */
    private void getInAppsDetails(final List<String> skuList, final ProductsDetailsListener listener) {
        // Re-enters this method after setup, and is also what requestRepeater replays after a
        // failed query.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                getInAppsDetails(skuList, listener);
            }
        };

        if (!isServiceReady(task, new Runnable() {
            @Override
            public void run() {
                listener.onFailure("Billing is not supported", BillingErrorCode.BILLING_UNAVAILABLE);
            }
        })) {
            return;
        }

        SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType("inapp");

        billingClient.querySkuDetailsAsync(querySkuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull final BillingResult billingResult,
                                             @Nullable final List<SkuDetails> detailsList) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // Turns the response into ProductDetails in the order of the requested
                        // SKUs and caches each SkuDetails, then hands over to
                        // deleteIrrelevantPendingPurchases, which calls the listener.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LOG.debug("Query inventory was successfully finished.");

                            // Indexed by SKU so that each requested SKU can be looked up; SKUs the
                            // in-app query did not return, such as subscriptions, are skipped.
                            Map<String, SkuDetails> tempMap = new HashMap<>();
                            if (detailsList != null) {
                                for (final SkuDetails details : detailsList) {
                                    tempMap.put(details.getSku(), details);
                                }
                            }

                            List<ProductDetails> skusList = new ArrayList<>();

                            boolean inAppsAreValid = true;
                            // Stops at the first null SKU in the request; inAppsAreValid is then
                            // passed on as false, and the listener receives a failure instead of
                            // the list.
                            for (int index = 0; index < skuList.size() && inAppsAreValid; index++) {
                                String sku = skuList.get(index);
                                inAppsAreValid = sku != null;
                                if (inAppsAreValid && tempMap.containsKey(sku)) {
                                    SkuDetails skuDetails = tempMap.get(sku);
                                    if (skuDetails != null) {
                                        // The JSON goes through the currency fill-in and then the
                                        // null-to-"null" conversion before ProductDetailsFactory
                                        // parses it.
                                        skusList.add(ProductDetailsFactory.createForProductDetails(
                                                replaceNullValueWithNullString(
                                                        missingCurrencyWorkaround(skuDetails))));
                                        detailsMap.put(sku, skuDetails);
                                    }
                                }
                            }

                            // Before reporting, the in-app purchases are queried again so the
                            // pending set can be pruned.
                            deleteIrrelevantPendingPurchases(inAppsAreValid, skusList, listener);
                        } else {
                            if (!requestRepeater.repeatIfPossible(billingResult, task)) {
                                String message = String.format("InApps details retrieving failed: Status code: %s, message: %s",
                                        billingResult.getResponseCode(), billingResult.getDebugMessage());
                                listener.onFailure(message, getCode(billingResult));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Gets billing products details API information for specified products IDs
     *
     * @param skuList IDs of products that need to be get
     */
    private void getSubscriptionsDetails(final List<String> skuList, final ProductsDetailsListener listener) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                getSubscriptionsDetails(skuList, listener);
            }
        };

        if (!isServiceReady(task, new Runnable() {
            @Override
            public void run() {
                listener.onFailure("Billing is not supported", BillingErrorCode.BILLING_UNAVAILABLE);
            }
        })) {
            return;
        }

        SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType("subs");
        billingClient.querySkuDetailsAsync(querySkuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull final BillingResult billingResult,
                                             @Nullable final List<SkuDetails> detailsList) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            LOG.debug("Query subscriptions was successfully finished.");

                            List<ProductDetails> skusList = new ArrayList<>();
                            if (detailsList != null) {
                                for (final SkuDetails details : detailsList) {
                                    // Unlike the in-app path, every returned entry is used,
                                    // whether or not it was among the requested SKUs.
                                    skusList.add(ProductDetailsFactory.createForProductDetails(details.getOriginalJson()));
                                    detailsMap.put(details.getSku(), details);
                                }
                            }

                            listener.onSuccess(skusList);
                        } else {
                            if (!requestRepeater.repeatIfPossible(billingResult, task)) {
                                String message = String.format("Subscriptions details retrieving failed: Status code: %s, message: %s",
                                        billingResult.getResponseCode(), billingResult.getDebugMessage());
                                listener.onFailure(message, getCode(billingResult));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Queries in-app purchases, records orders still PENDING, drops pending orders the store no
     * longer returns, then reports either skusList or a failure to the listener.
     */
    private void deleteIrrelevantPendingPurchases(boolean inAppsAreValidFinal, final List<ProductDetails> skusList, final ProductsDetailsListener listener) {
        final boolean inAppsAreValid = inAppsAreValidFinal;

        PurchasesResponseListener queryPurchasesListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult, @NonNull final List<Purchase> purchasesList) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            // Starting from inAppsAreValid means that when the detail list was
                            // invalid the loop never runs, nothing is struck from the copy, and
                            // every pending order is removed before UNKNOWN is reported.
                            boolean apiVerified = inAppsAreValid;

                            // Orders that are no longer returned by the store are dropped from the pending set
                            List<String> copyOfOrdersWithPendingStatus = new ArrayList<>(pendingPurchaseOrders);

                            // A null first SKU stops the loop and turns the result into a failure,
                            // following the same rules as in requestNotValidatedPurchases.
                            for (int index = 0; index < purchasesList.size() && apiVerified; index++) {

                                Purchase purchase = purchasesList.get(index);

                                boolean isPending = purchase.getPurchaseState() == Purchase.PurchaseState.PENDING;
                                String purchaseSku = purchase.getSkus().get(0);
                                String orderId = purchase.getOrderId();
                                apiVerified = purchaseSku != null;
                                if (apiVerified) {
                                    if (isPending) {
                                        pendingPurchaseOrders.add(orderId);
                                    }
                                    LOG.debug("onSkuDetailsResponse Non consumed  purchase: {} \nResult: {} Signature: {}", purchase, billingResult, purchase.getSignature());
                                }
                                // Only in-app purchases are queried, so a pending order that is
                                // not an in-app purchase stays in the copy and is removed below.
                                copyOfOrdersWithPendingStatus.remove(orderId);
                            }

                            for (String orderId : copyOfOrdersWithPendingStatus) {
                                pendingPurchaseOrders.remove(orderId);
                            }


                            if (apiVerified) {
                                listener.onSuccess(skusList);
                            } else {
                                listener.onFailure("Receive invalid in-app details.", BillingErrorCode.UNKNOWN);
                            }
                        } else {
                            // A failed purchase query leaves the pending set untouched.
                            listener.onFailure("An error occurred while querying purchases", getCode(billingResult));
                        }
                    }
                });
            }
        };

        billingClient.queryPurchasesAsync("inapp", queryPurchasesListener);
    }

    private boolean isSubscription(SkuDetails details) {
        // Compares the type to the same "subs" string used when querying subscriptions.
        return "subs".equals(details.getType());
    }

    /**
     * Builds a PurchaseInfo with only the SKU and extra data set, so failure callbacks can tell
     * which request failed.
     */
    private PurchaseInfo createPurchaseInfoForError(String sku, String extraDeveloperData) {
        PurchaseInfo info = new PurchaseInfo();
        info.setSku(sku);
        info.setExtra(extraDeveloperData);
        return info;
    }

    /**
     * Returns the details JSON, adding a currency code guessed from the formatted price when the details lack one.
     */
    private String missingCurrencyWorkaround(SkuDetails details) {
        // Changes the JSON only when the currency code is empty and there is a formatted price to
        // search.
        String currencyCode = details.getPriceCurrencyCode();
        String formattedPrice = details.getPrice();

        // Fill in the currency code, if it is missing
        if (currencyCode.isEmpty() && !formattedPrice.isEmpty()) {
            // Uses the first available currency whose symbol, for either the default display
            // locale or the default locale, occurs in the price. The search order is that of the
            // set returned by getAvailableCurrencies.
            for (Currency currency : Currency.getAvailableCurrencies()) {
                if (formattedPrice.contains(currency.getSymbol())
                        || formattedPrice.contains(currency.getSymbol(Locale.getDefault()))) {
                    try {
                        JSONObject detailsJson = new JSONObject(details.getOriginalJson());
                        // Writes the found code under price_currency_code in a copy built from the
                        // original JSON.
                        detailsJson.put("price_currency_code", currency.getCurrencyCode());

                        return detailsJson.toString();
                    } catch (Exception ex) {
                        // Fall back to the original details
                    }
                    // A JSON failure leaves the loop after the first matching currency, and the
                    // original JSON is returned unchanged.
                    break;
                }
            }
        }

        return details.getOriginalJson();
    }

    @NonNull
    private String replaceNullValueWithNullString(@Nullable String value) {
        // Turns null into the four-character string "null" so the factory always receives a
        // non-null string.
        return value == null ? "null" : value;
    }

    /**
     * Refreshes both purchase maps without a callback; it runs after every setup result and after
     * every OK purchase update.
     */
    private void queryPurchasesHistory() {
        queryPurchases("inapp", null);
        queryPurchases("subs", null);
    }

    /**
     * Queries the store for purchases of one type, rebuilds the matching purchase map on OK, and
     * then calls the optional callback; the callback is null when only the cache refresh is
     * wanted.
     */
    private void queryPurchases(@NonNull final String type,
                                @Nullable final InnerPurchasesResponseListener responseCallback) {
        // Logs only; the query is sent even when the client is not ready.
        if (!billingClient.isReady()) {
            LOG.debug("queryPurchases: BillingClient is not ready");
        }

        LOG.debug("queryPurchases: {}", type);

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull final BillingResult billingResult, @NonNull final List<Purchase> purchaseHistory) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // The map is cleared only on an OK result, so a failed query leaves
                            // the previous contents in place. The "inapp" and "subs" literals used
                            // by callers equal these SkuType constants.
                            if (type.equals(BillingClient.SkuType.INAPP)) {
                                inAppPurchasesMap.clear();
                            } else if (type.equals(BillingClient.SkuType.SUBS)) {
                                subscriptionPurchasesMap.clear();
                            }
                            for (Purchase purchase : purchaseHistory) {
                                String sku = purchase.getSkus().get(0);
                                // Any type other than in-app is stored in the subscription map.
                                if (type.equals(BillingClient.SkuType.INAPP)) {
                                    inAppPurchasesMap.put(sku, purchase);
                                } else {
                                    subscriptionPurchasesMap.put(sku, purchase);
                                }
                            }

                            if (responseCallback != null) {
                                responseCallback.onSuccess(purchaseHistory);
                            }
                        } else {
                            if (responseCallback != null) {
                                responseCallback.onFailure(billingResult);
                            }
                        }
                    }
                });
            }
        };

        billingClient.queryPurchasesAsync(type, purchasesResponseListener);
    }

    @NonNull
    private static BillingErrorCode getCode(@NonNull BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        if (code == BillingResponseCode.BILLING_UNAVAILABLE) {
            return BillingErrorCode.BILLING_UNAVAILABLE;
        }
        if (code == BillingResponseCode.USER_CANCELED) {
            return BillingErrorCode.USER_CANCELED;
        }
        if (code == BillingResponseCode.ITEM_ALREADY_OWNED) {
            return BillingErrorCode.IN_APP_ALREADY_OWNED;
        }
        if (code == BillingResponseCode.ERROR) {
            return BillingErrorCode.ERROR;
        }
        if (code == BillingResponseCode.SERVICE_UNAVAILABLE) {
            return BillingErrorCode.NO_INTERNET_CONNECTION;
        }

        return BillingErrorCode.UNKNOWN;
    }

    /**
     * Returns true on a connected client. Otherwise it queues runnableTask, starts a new
     * connection attempt carrying onServiceUnsupported, and returns false, so the caller must stop
     * and wait for the task to replay.
     */
    private boolean isServiceReady(@NonNull final Runnable runnableTask,
                                   @NonNull final Runnable onServiceUnsupported) {
        LOG.debug("IAB initialized: " + billingClient.isReady());
        if (billingClient.isReady()) {
            return true;
        }
        // tasks is shared, so the first setup result to arrive either runs or drops every queued
        // task, including tasks queued by other calls.
        tasks.add(runnableTask);

        LOG.debug("BillingSdk. Start billing setup.");
        BillingClientListener billingClientListener = new BillingClientListener(onServiceUnsupported, null);
        billingClient.startConnection(billingClientListener);

        return false;
    }

    /**
     * Null tasks are ignored.
     */
    private void runOnUiThread(@Nullable final Runnable task) {
        if (task != null) {
            activity.runOnUiThread(task);
        }
    }

    /**
     * Null tasks are ignored, so BillingClientListener can pass its optional onServiceUnsupported
     * without checking it.
     */
    private void runOnGLThread(@Nullable final Runnable task) {
        if (task != null) {
            glThread.run(task);
        }
    }

    /**
     * Registers the caller as the waiting payment and launches the store flow for the cached
     * details; the outcome arrives in onPurchasesUpdated.
     */
    private void innerMakePayment(final SkuDetails details, final String extraDeveloperData,
                                  final PaymentListener listener, final String sku) {
        innerPaymentListener = new InnerPaymentListener(sku, extraDeveloperData, listener);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(details)
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    /**
     * Consumes the purchase by its token, and the result is posted back through runOnGLThread to
     * the listener.
     */
    private void consumePurchase(@NonNull final Purchase purchase,
                                 @NonNull final BillingOperationHandler listener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull final BillingResult billingResult, @NonNull String outToken) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(String.format("Consuming error: Status code: %s, message: %s",
                                    billingResult.getResponseCode(), billingResult.getDebugMessage()),
                                    getCode(billingResult));
                        }
                    }
                });
            }
        });
    }

    /**
     * Acknowledges the purchase by its token; the result returns to the listener through
     * runOnGLThread, just as consumption does.
     */
    private void acknowledgePurchase(@NonNull final Purchase purchase,
                                     @NonNull final BillingOperationHandler listener) {

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(String.format("Acknowledge error: Status code: %s, message: %s",
                                    billingResult.getResponseCode(), billingResult.getDebugMessage()),
                                    getCode(billingResult));
                        }
                    }
                });
            }
        });
    }

    /**
     * Queries both purchase types and delivers one merged list, ordered by which query answered
     * first. Both queries also rebuild their purchase maps on the way.
     */
    private void queryAllPurchases(@NonNull final InnerPurchasesResponseListener listener) {
        InnerPurchasesResponseListener purchasesResponseListener = new InnerPurchasesResponseListener() {

            private final DetailsSyncObject syncObject = new DetailsSyncObject();
            private final List<Purchase> result = new ArrayList<>();

            @Override
            public void onSuccess(@NonNull final List<Purchase> list) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        // Follows the same two-answer rules as getProductsDetails: the first
                        // success is stored, the second completes the merged list, and an earlier
                        // failure blocks both.
                        switch (syncObject.syncState) {
                            case OTHER_DETAILS_NOT_RECEIVED:
                                result.addAll(list);
                                syncObject.syncState = DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED;
                                break;
                            case OTHER_DETAILS_RECEIVED:
                                result.addAll(list);
                                listener.onSuccess(result);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailure(@NonNull final BillingResult billingResult) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (syncObject.syncState == DetailsSyncObject.SyncState.OTHER_DETAILS_NOT_RECEIVED) {
                            syncObject.syncState = DetailsSyncObject.SyncState.OTHER_DETAILS_RECEIVED_WITH_ERROR;
                            listener.onFailure(billingResult);
                        }
                    }
                });
            }
        };

        queryPurchases(BillingClient.SkuType.INAPP, purchasesResponseListener);
        queryPurchases(BillingClient.SkuType.SUBS, purchasesResponseListener);
    }

    /**
     * Reports purchases that are still pending or have just moved from pending to purchased. It
     * does nothing when the pending set is empty at entry.
     */
    private void sendUpdatedPurchases(@Nullable List<Purchase> purchases) {
        if (pendingPurchaseOrders.size() > 0) {
            List<PurchaseInfo> purchasesList = new ArrayList<>();

            if (purchases != null) {
                for (Purchase purchase : purchases) {

                    String sku = purchase.getSkus().get(0);

                    // Pending orders that are now purchased are reported and dropped from the pending set
                    if (pendingPurchaseOrders.contains(purchase.getOrderId())
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Removing the order here means a repeat update for the same order no
                        // longer counts as a change.
                        pendingPurchaseOrders.remove(purchase.getOrderId());

                        PurchaseInfo purchaseinfo = new PurchaseInfo(
                                sku,
                                purchase.getSignature(),
                                (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING),
                                purchase.getOriginalJson(),
                                isSubscription(detailsMap.get(sku)), purchase.getPurchaseToken());
                        purchasesList.add(purchaseinfo);

                        continue;
                    }

                    // Pending purchases are reported on every update that includes them, not only
                    // the first one.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        PurchaseInfo purchaseinfo = new PurchaseInfo(
                                sku,
                                purchase.getSignature(),
                                (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING),
                                purchase.getOriginalJson(),
                                isSubscription(detailsMap.get(sku)), purchase.getPurchaseToken());
                        purchasesList.add(purchaseinfo);
                    }
                }
            }

            // The list goes out only when it is not empty and a listener is set.
            if (pendingPurchasesStatusListener != null && purchasesList.size() > 0) {
                pendingPurchasesStatusListener.onStatusUpdated(purchasesList);
            }
        }
    }

    /**
     * One instance is created per connection attempt. It carries either an initialization listener
     * (from initialize) or a failure runnable (from isServiceReady), and releases both after the
     * first setup result.
     */
    private class BillingClientListener implements BillingClientStateListener {

        @Nullable
        private Runnable onServiceUnsupported;
        @Nullable
        private InitializationListener initializationListener;

        BillingClientListener(@Nullable Runnable onServiceUnsupported, @Nullable InitializationListener listener) {
            this.onServiceUnsupported = onServiceUnsupported;
            this.initializationListener = listener;
        }

        /**
         * Disconnects are ignored; the next entry point that finds the client not ready starts a
         * new connection through isServiceReady.
         */
        @Override
        public void onBillingServiceDisconnected() {
        }

        @Override
        public void onBillingSetupFinished(@NonNull final BillingResult billingResult) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Purchase maps are refreshed whatever the setup result is.
                    queryPurchasesHistory();

                    int result = billingResult.getResponseCode();
                    LOG.debug("onBillingSetupFinished: {} {}", result, billingResult.getDebugMessage());
                    if (result == BillingClient.BillingResponseCode.OK) {
                        if (initializationListener != null) {
                            initializationListener.onSuccess();
                        }

                        // Queued runnables re-enter their public method, which now finds the
                        // client ready.
                        for (Runnable task : tasks) {
                            runOnGLThread(task);
                        }
                    } else {
                        if (initializationListener != null) {
                            String message = String.format("Initialization error: Status code: %s, message: %s",
                                    billingResult.getResponseCode(), billingResult.getDebugMessage());
                            initializationListener.onFail(message, getCode(billingResult));
                        }

                        // Only this attempt's failure runnable runs; a null runnable is ignored by
                        // runOnGLThread.
                        getOuter().runOnGLThread(onServiceUnsupported);
                    }

                    // Cleared on both outcomes, so on failure the queued requests are dropped
                    // without being run.
                    tasks.clear();

                    // Cleared so that a later setup result on this same listener cannot report to
                    // these callbacks again.
                    onServiceUnsupported = null;
                    initializationListener = null;
                }
            });
        }

        final AndroidBillingSdk getOuter() {
            return AndroidBillingSdk.this;
        }
    }

    /**
     * Links a launched flow to its caller. The SKU is matched against purchase updates, and the
     * payload is used only to build the error PurchaseInfo.
     */
    private static class InnerPaymentListener {
        private final String sku;
        private final String payload;
        private final PaymentListener listener;

        InnerPaymentListener(String sku, String payload, PaymentListener listener) {
            this.sku = sku;
            this.payload = payload;
            this.listener = listener;
        }
    }
}
