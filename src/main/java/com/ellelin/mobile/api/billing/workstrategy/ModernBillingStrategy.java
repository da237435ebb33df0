/*
 * Implements the billing operations with the ProductDetails-based calls of the Play Billing
 * Library. Purchase flows take the library ProductDetails out of an InnerProductDetails.InApp or
 * Subscription wrapper. For subscriptions they also take the token of the offer chosen during the
 * query, then pass a one-item ProductDetailsParams list to launchBillingFlow. Queries build one
 * QueryProductDetailsParams.Product per requested id, and the async callback turns each result
 * into an app-facing ProductDetails via GoogleProductDetailsFactory plus an InnerProductDetails
 * keyed by product id. The offer that querySubscriptions picks and stores in the wrapper decides
 * which plan a later purchase or update flow buys.
 */
package com.ellelin.mobile.api.billing.workstrategy;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ellelin.mobile.api.billing.GoogleProductDetailsFactory;
import com.ellelin.mobile.api.billing.InnerProductDetails;
import com.ellelin.mobile.api.billing.InnerProductDetailsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ModernBillingStrategy implements BillingStrategy {

    @Override
    @UiThread
    public void launchBillingFlowForMakingPayment(@NonNull BillingClient billingClient,
                                                  @NonNull InnerProductDetails productDetails,
                                                  @NonNull Activity activity) {
        final BillingFlowParams.ProductDetailsParams productDetailsParams;

        // The cast relies on isSubscription matching the concrete wrapper type. querySubscriptions
        // creates Subscription wrappers only for offers with at least one pricing phase, so those
        // wrappers always carry a non-null offer and token. In-app purchases need no offer token.
        if (productDetails.isSubscription()) {
            final InnerProductDetails.Subscription subscription = (InnerProductDetails.Subscription) productDetails;
            final String offerToken = subscription.getSubscriptionOfferDetails().getOfferToken();
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(subscription.getProductDetails())
                    .setOfferToken(offerToken)
                    .build();
        } else {
            final InnerProductDetails.InApp inApp = (InnerProductDetails.InApp) productDetails;
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(inApp.getProductDetails())
                    .build();
        }

        // Each flow buys exactly one product, since the params list is a singleton.
        final BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .build();
        // The returned BillingResult is not used here; the outcome of the flow is delivered to the
        // PurchasesUpdatedListener registered when the BillingClient was built.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    @Override
    @UiThread
    public void launchBillingFlowForUpdatingSubscription(@NonNull BillingClient billingClient,
                                                         @NonNull Activity activity,
                                                         @NonNull Purchase previousPurchase,
                                                         int subscriptionReplacementMode,
                                                         @NonNull InnerProductDetails newSubscriptionProductDetails) {
        // Only a Subscription wrapper is accepted, and a SkuSubscription from the legacy strategy
        // would fail this cast. The old purchase token names the subscription being replaced,
        // while the offer token picks the offer of the new plan.
        final InnerProductDetails.Subscription newSubscription = (InnerProductDetails.Subscription) newSubscriptionProductDetails;
        final BillingFlowParams.SubscriptionUpdateParams updateParams = BillingFlowParams.SubscriptionUpdateParams
                .newBuilder()
                .setOldPurchaseToken(previousPurchase.getPurchaseToken())
                .setSubscriptionReplacementMode(subscriptionReplacementMode)
                .build();
        final String offerToken = newSubscription.getSubscriptionOfferDetails().getOfferToken();
        final BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setOfferToken(offerToken)
                .setProductDetails(newSubscription.getProductDetails())
                .build();
        final BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                .setSubscriptionUpdateParams(updateParams)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    @Override
    @AnyThread
    public void queryInApps(@NonNull BillingClient billingClient,
                            @NonNull final List<String> ids,
                            @NonNull final InnerProductDetailsListener listener) {
        // Every requested id becomes its own INAPP product entry in one combined query. The list
        // is presized to the number of ids.
        final List<QueryProductDetailsParams.Product> list = new ArrayList<>(ids.size());
        for (String id : ids) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        final QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<com.android.billingclient.api.ProductDetails> productDetailsList) {

                // The library marks this list as non-null, so only emptiness is checked. The
                // BillingResult is forwarded even with empty results, so the caller can still see
                // an error code.
                if (productDetailsList.isEmpty()) {
                    listener.onProductDetailsFetched(billingResult, Collections.<com.ellelin.mobile.api.billing.ProductDetails>emptyList(), Collections.<String, InnerProductDetails>emptyMap());
                    return;
                }

                // Indexing by product id lets the loop below emit results in request order. For
                // example, requests [a, b, c] answered with details for c and a give the list [a,
                // c], and b is simply absent.
                final Map<String, com.android.billingclient.api.ProductDetails> detailsById = new HashMap<>();
                final Map<String, InnerProductDetails> innerProductDetailsById = new HashMap<>();
                final List<com.ellelin.mobile.api.billing.ProductDetails> actualProductDetails = new ArrayList<>();
                for (com.android.billingclient.api.ProductDetails d : productDetailsList) {
                    detailsById.put(d.getProductId(), d);
                }
                // Keep the order of the requested ids
                for (int i = 0; i < ids.size(); i++) {
                    String inAppId = ids.get(i);
                    if (detailsById.containsKey(inAppId)) {
                        final com.android.billingclient.api.ProductDetails details = detailsById.get(inAppId);
                        // Products with no one-time purchase offer are dropped from both outputs,
                        // so every InApp wrapper handed out carries an offer. Repeated request ids
                        // add repeated list entries but only one map entry.
                        if (details != null && details.getOneTimePurchaseOfferDetails() != null) {
                            actualProductDetails.add(GoogleProductDetailsFactory.createProductDetailsForInApp(details, details.getOneTimePurchaseOfferDetails()));
                            innerProductDetailsById.put(inAppId, new InnerProductDetails.InApp(details, details.getOneTimePurchaseOfferDetails()));
                        }
                    }
                }

                listener.onProductDetailsFetched(billingResult, actualProductDetails, innerProductDetailsById);
            }
        });
    }

    @Override
    @AnyThread
    public void querySubscriptions(@NonNull BillingClient billingClient,
                                   @NonNull List<String> ids,
                                   @NonNull final InnerProductDetailsListener listener) {
        // Same request building as queryInApps, but with the SUBS product type.
        final List<QueryProductDetailsParams.Product> list = new ArrayList<>(ids.size());
        for (String id : ids) {
            list.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }

        final QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(list)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<com.android.billingclient.api.ProductDetails> productDetailsList) {

                if (productDetailsList.isEmpty()) {
                    listener.onProductDetailsFetched(billingResult, Collections.<com.ellelin.mobile.api.billing.ProductDetails>emptyList(), Collections.<String, InnerProductDetails>emptyMap());
                    return;
                }

                final List<com.ellelin.mobile.api.billing.ProductDetails> actualProductDetails = new ArrayList<>();
                final Map<String, InnerProductDetails> innerProductDetailsById = new HashMap<>();
                // Unlike queryInApps, results keep the order the library returned them, not the
                // request order.
                for (final com.android.billingclient.api.ProductDetails orig : productDetailsList) {
                    com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails offerDetails = getSubscriptionOfferDetails(orig);

                    // A product with no offers, or whose chosen offer has no pricing phases, gets
                    // a null phase and appears in neither the list nor the map.
                    final com.android.billingclient.api.ProductDetails.PricingPhase mainPricingPhase = getPricingPhase(offerDetails);
                    if (mainPricingPhase == null)
                        continue;

                    // The app-facing details are priced from the single chosen phase. The wrapper
                    // keeps the whole offer so that later purchase flows can use its token.
                    actualProductDetails.add(GoogleProductDetailsFactory.createProductDetailsForSubscription(orig, mainPricingPhase));
                    final InnerProductDetails.Subscription subscription = new InnerProductDetails.Subscription(orig, offerDetails);
                    innerProductDetailsById.put(orig.getProductId(), subscription);
                }

                listener.onProductDetailsFetched(billingResult, actualProductDetails, innerProductDetailsById);
            }
        });
    }

    // Picks the offer with the most pricing phases; the first one wins on ties
    @Nullable
    private com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails getSubscriptionOfferDetails(@NonNull final com.android.billingclient.api.ProductDetails productDetails) {
        // Returns null when the offer list is missing or empty, and the only offer when there is
        // one. For offers with 1, 3 and 3 phases the loop keeps the second, because only a
        // strictly larger phase count replaces the current best.
        if (productDetails.getSubscriptionOfferDetails() == null || productDetails.getSubscriptionOfferDetails().isEmpty())
            return null;
        if (productDetails.getSubscriptionOfferDetails().size() == 1)
            return productDetails.getSubscriptionOfferDetails().get(0);
        com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails bestSuitableOffer = productDetails.getSubscriptionOfferDetails().get(0);
        for (int i = 1; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
            final com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails currentOffer = productDetails.getSubscriptionOfferDetails().get(i);
            if (currentOffer.getPricingPhases().getPricingPhaseList().size() > bestSuitableOffer.getPricingPhases().getPricingPhaseList().size())
                bestSuitableOffer = currentOffer;
        }
        return bestSuitableOffer;
    }

    // The last pricing phase is the regular price after any introductory phases
    @Nullable
    private com.android.billingclient.api.ProductDetails.PricingPhase getPricingPhase(@Nullable final com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails) {
        // A null offer, or one with no phases, gives null, which makes querySubscriptions skip the
        // product. Otherwise the index is size minus one: with three phases it reads index 2.
        if (subscriptionOfferDetails == null || subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().isEmpty())
            return null;
        return subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().get(subscriptionOfferDetails.getPricingPhases().getPricingPhaseList().size() - 1);
    }
}
