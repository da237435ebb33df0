/*
 * Converts a Play Billing ProductDetails, together with the chosen one-time offer or subscription
 * pricing phase, into the app's own ProductDetails. The two factory methods fill the same fields
 * in the same way and differ only in where the price, currency and formatted price come from. The
 * raw billing object's toString() is kept as data, and every result is marked valid.
 */
package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;

public class GoogleProductDetailsFactory extends ProductDetailsFactory {

    /**
     * Price and currency come from the one-time offer. Everything else comes from the product
     * itself.
     */
    public static ProductDetails createProductDetailsForInApp(
            @NonNull final com.android.billingclient.api.ProductDetails details,
            @NonNull final com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails inAppOfferDetails
    ) {
        ProductDetails productDetails = new ProductDetails();
        productDetails.setData(details.toString());
        // Integer division by 10_000 turns micros into hundredths of the currency unit and
        // truncates. For example, 4_990_000 micros gives 499, and 4_995_000 also gives 499.
        productDetails.setPriceAmount(inAppOfferDetails.getPriceAmountMicros() / 10_000);
        productDetails.setPriceMicros(inAppOfferDetails.getPriceAmountMicros());
        productDetails.setSku(details.getProductId());
        productDetails.setTitle(details.getTitle());
        productDetails.setProductDescription(details.getDescription());
        productDetails.setType(details.getProductType());
        productDetails.setPrice(inAppOfferDetails.getFormattedPrice());
        productDetails.setPriceCurrencyCode(inAppOfferDetails.getPriceCurrencyCode());
        productDetails.setLocaleIdentifier("");
        // No subscription length, period unit, locale or extra applies to a one-time product, so
        // they are left empty or zero.
        productDetails.setSubscriptionLength(0);
        productDetails.setSubscriptionPeriodUnit("");
        productDetails.setExtra("");
        productDetails.setValid(true);

        return productDetails;
    }

    /**
     * Price and currency come from the given pricing phase, so the caller's choice of phase
     * decides which price is reported.
     */
    public static ProductDetails createProductDetailsForSubscription(
            @NonNull final com.android.billingclient.api.ProductDetails details,
            @NonNull final com.android.billingclient.api.ProductDetails.PricingPhase pricingPhase
    ) {
        ProductDetails productDetails = new ProductDetails();
        productDetails.setData(details.toString());
        productDetails.setPriceAmount(pricingPhase.getPriceAmountMicros() / 10_000);
        productDetails.setPriceMicros(pricingPhase.getPriceAmountMicros());
        productDetails.setSku(details.getProductId());
        productDetails.setTitle(details.getTitle());
        productDetails.setProductDescription(details.getDescription());
        productDetails.setType(details.getProductType());
        productDetails.setPrice(pricingPhase.getFormattedPrice());
        productDetails.setPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
        productDetails.setLocaleIdentifier("");
        // Length and period unit are zero and empty here too, even though this is a subscription.
        productDetails.setSubscriptionLength(0);
        productDetails.setSubscriptionPeriodUnit("");
        productDetails.setExtra("");
        productDetails.setValid(true);

        return productDetails;
    }
}
