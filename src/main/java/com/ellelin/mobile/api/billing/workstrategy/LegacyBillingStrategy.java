/*
 * Implements the billing operations with the SkuDetails-based calls of the Play Billing Library.
 * Purchase flows take the SkuDetails out of an InnerProductDetails.SkuInApp or SkuSubscription
 * wrapper and pass it to launchBillingFlow. Queries call querySkuDetailsAsync, and the callback
 * turns each SkuDetails into two things: an app-facing ProductDetails built from its JSON, and an
 * InnerProductDetails keyed by SKU, which a later purchase call can take back. In-app results
 * follow the order of the requested ids and get a guessed currency code when it is missing, while
 * subscription results keep the order the library returned.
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
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ellelin.mobile.api.billing.InnerProductDetails;
import com.ellelin.mobile.api.billing.InnerProductDetailsListener;
import com.ellelin.mobile.api.billing.ProductDetails;
import com.ellelin.mobile.api.billing.ProductDetailsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class LegacyBillingStrategy implements BillingStrategy {

    @Override
    @UiThread
    public void launchBillingFlowForMakingPayment(@NonNull BillingClient billingClient,
                                                  @NonNull InnerProductDetails productDetails,
                                                  @NonNull Activity activity) {
        // The cast relies on isSubscription matching the concrete wrapper. A wrapper of any other
        // kind, such as the Subscription or InApp types used by ModernBillingStrategy, throws
        // ClassCastException here.
        final SkuDetails skuDetails = productDetails.isSubscription() ? ((InnerProductDetails.SkuSubscription) productDetails).getSkuDetails() : ((InnerProductDetails.SkuInApp) productDetails).getSkuDetails();
        final BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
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
        // Only a SkuSubscription wrapper is accepted. The old purchase token tells the library
        // which subscription the new SKU replaces.
        final SkuDetails newSkuDetails = ((InnerProductDetails.SkuSubscription) newSubscriptionProductDetails).getSkuDetails();
        final BillingFlowParams.SubscriptionUpdateParams updateParams = BillingFlowParams.SubscriptionUpdateParams
                .newBuilder()
                .setOldPurchaseToken(previousPurchase.getPurchaseToken())
                .setSubscriptionReplacementMode(subscriptionReplacementMode)
                .build();
        final BillingFlowParams flowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(newSkuDetails)
                .setSubscriptionUpdateParams(updateParams)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    @Override
    @AnyThread
    public void queryInApps(@NonNull BillingClient billingClient,
                            @NonNull final List<String> ids,
                            @NonNull final InnerProductDetailsListener listener) {
        final SkuDetailsParams skuDetailsParams = SkuDetailsParams
                .newBuilder()
                .setSkusList(ids)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // The response arrives later on a library callback, so ids and listener are captured as
        // finals. Every path through the callback calls the listener exactly once.
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable final List<SkuDetails> skuDetailsList) {
                // A null or empty list still forwards the original BillingResult with an empty
                // list and map, so the caller can tell a failed request from one that matched no
                // products.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    listener.onProductDetailsFetched(result, Collections.<ProductDetails>emptyList(), Collections.<String, InnerProductDetails>emptyMap());
                    return;
                }

                // Indexing by SKU lets the second loop emit results in request order. If the
                // response held a SKU twice, only its last entry would be kept.
                final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
                final List<ProductDetails> productDetailsList = new ArrayList<>();
                final Map<String, InnerProductDetails> innerProductDetailsMap = new HashMap<>();

                for (final SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }

                // Keep the order of the requested ids
                for (int i = 0; i < ids.size(); i++) {
                    String id = ids.get(i);
                    // Requested ids the store did not return are skipped, so the output can be
                    // shorter than ids. For example, requests [a, b, c] with details for c and a
                    // give the list [a, c]. A repeated request id adds a repeated list entry but
                    // only one map entry.
                    if (skuDetailsMap.containsKey(id)) {
                        SkuDetails skuDetails = skuDetailsMap.get(id);
                        if (skuDetails != null) {
                            // The factory receives the original details JSON, with
                            // price_currency_code filled in when the workaround found one.
                            productDetailsList.add(ProductDetailsFactory.createForProductDetails(replaceNullValueWithNullString(missingCurrencyWorkaround(skuDetails))));
                            innerProductDetailsMap.put(id, new InnerProductDetails.SkuInApp(skuDetails));
                        }
                    }
                }

                listener.onProductDetailsFetched(result, productDetailsList, innerProductDetailsMap);
            }
        });
    }

    @Override
    @AnyThread
    public void querySubscriptions(@NonNull BillingClient billingClient,
                                   @NonNull List<String> ids,
                                   @NonNull final InnerProductDetailsListener listener) {
        final SkuDetailsParams skuDetailsParams = SkuDetailsParams
                .newBuilder()
                .setSkusList(ids)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable final List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    listener.onProductDetailsFetched(result, Collections.<ProductDetails>emptyList(), Collections.<String, InnerProductDetails>emptyMap());
                    return;
                }

                final List<ProductDetails> productDetailsList = new ArrayList<>();
                final Map<String, InnerProductDetails> innerProductDetailsMap = new HashMap<>();

                for (final SkuDetails skuDetails : skuDetailsList) {
                    // Unlike queryInApps, the currency workaround is not applied here, and every
                    // returned SKU is kept in the order the library returned it.
                    productDetailsList.add(ProductDetailsFactory.createForProductDetails(skuDetails.getOriginalJson()));
                    final InnerProductDetails.SkuSubscription subInfo = new InnerProductDetails.SkuSubscription(skuDetails);
                    innerProductDetailsMap.put(skuDetails.getSku(), subInfo);
                }

                listener.onProductDetailsFetched(result, productDetailsList, innerProductDetailsMap);
            }
        });
    }

    // When the currency code is missing, guess it from the symbol in the formatted price
    private String missingCurrencyWorkaround(SkuDetails skuDetails) {
        // The original JSON is returned unchanged unless the currency code is empty and a
        // formatted price exists. In that case every available Java Currency is scanned. The first
        // one, in the set's iteration order, whose plain symbol or default-locale symbol appears
        // inside the price text is written into the JSON.
        final String originalCurrencyCode = skuDetails.getPriceCurrencyCode();
        final String priceWithSymbols = skuDetails.getPrice();
        if (originalCurrencyCode.isEmpty() && !priceWithSymbols.isEmpty()) {
            final Set<Currency> currencies = Currency.getAvailableCurrencies();
            for (final Currency currency : currencies) {
                if (priceWithSymbols.contains(currency.getSymbol()) || priceWithSymbols.contains(currency.getSymbol(Locale.getDefault()))) {
                    // If the JSON cannot be parsed or edited, the original JSON is returned, so
                    // one bad entry does not stop the whole query.
                    try {
                        String detailsJson = skuDetails.getOriginalJson();
                        JSONObject skuDetailsJsonObject = new JSONObject(detailsJson);
                        skuDetailsJsonObject.put("price_currency_code", currency.getCurrencyCode());
                        return skuDetailsJsonObject.toString();
                    } catch (Exception ignore) {
                        return skuDetails.getOriginalJson();
                    }
                }
            }
        }
        // Reached when the code was present, the price text was empty, or no currency symbol
        // matched.
        return skuDetails.getOriginalJson();
    }

    @NonNull
    private String replaceNullValueWithNullString(@Nullable String value) {
        // The result is never null: a null input becomes the four-character text null.
        if (value == null)
            return "null";
        else
            return value;
    }
}
