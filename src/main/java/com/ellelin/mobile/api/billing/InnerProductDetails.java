/*
 * Wraps one product returned by the billing library as one of four variants. Two flags tell them
 * apart: whether it is a subscription, and whether it carries a SkuDetails instead of a
 * ProductDetails paired with a specific offer. Callers test isSubscription and isSku and then cast
 * to the matching nested class to reach its getters.
 */
package com.ellelin.mobile.api.billing;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;

/**
 * Flag pairs are InApp (false, false), SkuInApp (false, true), Subscription (true, false) and
 * SkuSubscription (true, true).
 */
public abstract class InnerProductDetails {
    private final boolean isSubscription;
    private final boolean isSku;

    public boolean isSku() {
        return isSku;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    /**
     * Being private, this constructor can only be called by the nested classes, which keeps the
     * four flag combinations the only ones possible.
     */
    private InnerProductDetails(final boolean isSubscription, final boolean isSku) {
        this.isSubscription = isSubscription;
        this.isSku = isSku;
    }

    /**
     * Keeps the product together with the one-time offer, the same pair that
     * createProductDetailsForInApp takes.
     */
    public static final class InApp extends InnerProductDetails {
        @NonNull
        private final com.android.billingclient.api.ProductDetails productDetails;
        @NonNull
        private final com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

        public InApp(
                @NonNull final com.android.billingclient.api.ProductDetails productDetails,
                @NonNull final com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails) {
            super(false, false);
            this.oneTimePurchaseOfferDetails = oneTimePurchaseOfferDetails;
            this.productDetails = productDetails;
        }

        @NonNull
        public com.android.billingclient.api.ProductDetails.OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
            return oneTimePurchaseOfferDetails;
        }

        @NonNull
        public com.android.billingclient.api.ProductDetails getProductDetails() {
            return productDetails;
        }
    }

    /**
     * Holds only a SkuDetails, with no separate offer object.
     */
    public static final class SkuInApp extends InnerProductDetails {
        @NonNull
        private final SkuDetails skuDetails;

        public SkuInApp(@NonNull final SkuDetails skuDetails) {
            super(false, true);
            this.skuDetails = skuDetails;
        }

        @NonNull
        public SkuDetails getSkuDetails() {
            return skuDetails;
        }
    }

    /**
     * Keeps the product with one chosen subscription offer, so different offers of the same
     * product need separate instances.
     */
    public static final class Subscription extends InnerProductDetails {
        @NonNull
        private final com.android.billingclient.api.ProductDetails productDetails;
        @NonNull
        private final com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails;

        public Subscription(
                @NonNull final com.android.billingclient.api.ProductDetails productDetails,
                @NonNull final com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails) {
            super(true, false);
            this.subscriptionOfferDetails = subscriptionOfferDetails;
            this.productDetails = productDetails;
        }

        @NonNull
        public com.android.billingclient.api.ProductDetails getProductDetails() {
            return productDetails;
        }

        @NonNull
        public com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails getSubscriptionOfferDetails() {
            return subscriptionOfferDetails;
        }
    }

    /**
     * This is the only variant with both flags set.
     */
    public static final class SkuSubscription extends InnerProductDetails {
        @NonNull
        private final SkuDetails skuDetails;

        public SkuSubscription(@NonNull SkuDetails skuDetails) {
            super(true, true);
            this.skuDetails = skuDetails;
        }

        @NonNull
        public SkuDetails getSkuDetails() {
            return skuDetails;
        }
    }
}
