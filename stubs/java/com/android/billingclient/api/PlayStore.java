/*
 * Not a Play Billing class: the store side of the Play Billing stand-in, what the Play Store app
 * and Google's servers keep. It holds the app's catalogue (products as the Play Console lists
 * them, in SkuDetails JSON) and the user's purchases, and asks a Buyer how the user answers the
 * purchase screen. The default buyer backs out of every purchase, so nothing is ever paid: only
 * test code sets a buyer that pays.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {

    /**
     * The user on the purchase screen.
     */
    public interface Buyer {
        /**
         * Returns Purchase.PurchaseState.PURCHASED when the user pays, PENDING when the payment is
         * to be completed later, anything else when the user backs out.
         */
        int pay(SkuDetails product);
    }

    private static final Buyer BACKS_OUT = new Buyer() {
        @Override
        public int pay(SkuDetails product) {
            return Purchase.PurchaseState.UNSPECIFIED_STATE;
        }
    };

    private static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();
    private static final List<Purchase> PURCHASES = new ArrayList<>();
    private static Buyer buyer = BACKS_OUT;
    private static int orders = 0;

    private PlayStore() {
    }

    public static synchronized void addProduct(String skuDetailsJson) {
        try {
            SkuDetails product = new SkuDetails(skuDetailsJson);
            CATALOGUE.put(product.getSku(), product);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null buyer backs out of every purchase.
     */
    public static synchronized void setBuyer(Buyer newBuyer) {
        buyer = newBuyer == null ? BACKS_OUT : newBuyer;
    }

    /**
     * Empties the catalogue and the purchases and puts back the buyer who backs out.
     */
    public static synchronized void reset() {
        CATALOGUE.clear();
        PURCHASES.clear();
        buyer = BACKS_OUT;
    }

    /**
     * The catalogue's products of the type among the ids, in catalogue order.
     */
    static synchronized List<SkuDetails> details(List<String> skus, String type) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : CATALOGUE.values()) {
            if (product.getType().equals(type) && skus.contains(product.getSku())) {
                found.add(product);
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String type) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : PURCHASES) {
            SkuDetails product = CATALOGUE.get(purchase.getSkus().get(0));
            if (product != null && product.getType().equals(type)) {
                found.add(purchase);
            }
        }
        return found;
    }

    /**
     * The purchase screen for the product: the buyer answers, and a paid purchase is recorded
     * (replacing the purchase of oldPurchaseToken, when given) and added to bought. A product
     * that is owned already can't be bought again until it is consumed.
     */
    static synchronized BillingResult buy(SkuDetails product, String oldPurchaseToken, List<Purchase> bought) {
        if (product == null || !CATALOGUE.containsKey(product.getSku())) {
            return result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available");
        }
        for (Purchase purchase : PURCHASES) {
            if (purchase.getSkus().contains(product.getSku())) {
                return result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            }
        }
        Purchase old = oldPurchaseToken == null ? null : find(oldPurchaseToken);
        if (oldPurchaseToken != null && old == null) {
            return result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item to replace is not owned");
        }

        int state = buyer.pay(product);
        if (state != Purchase.PurchaseState.PURCHASED && state != Purchase.PurchaseState.PENDING) {
            return result(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled");
        }
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + (++orders))
                    .put("productId", product.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", state)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("acknowledged", false);
            // There is no Google key to sign with: the signature is empty.
            Purchase purchase = new Purchase(json.toString(), "");
            PURCHASES.remove(old);
            PURCHASES.add(purchase);
            bought.add(purchase);
            return result(BillingClient.BillingResponseCode.OK, "");
        } catch (JSONException e) {
            return result(BillingClient.BillingResponseCode.ERROR, e.getMessage());
        }
    }

    static synchronized BillingResult consume(String purchaseToken) {
        for (Iterator<Purchase> i = PURCHASES.iterator(); i.hasNext(); ) {
            if (i.next().getPurchaseToken().equals(purchaseToken)) {
                i.remove();
                return result(BillingClient.BillingResponseCode.OK, "");
            }
        }
        return result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
    }

    static synchronized BillingResult acknowledge(String purchaseToken) {
        Purchase purchase = find(purchaseToken);
        if (purchase == null) {
            return result(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        }
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            PURCHASES.set(PURCHASES.indexOf(purchase), new Purchase(json.toString(), purchase.getSignature()));
            return result(BillingClient.BillingResponseCode.OK, "");
        } catch (JSONException e) {
            return result(BillingClient.BillingResponseCode.ERROR, e.getMessage());
        }
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : PURCHASES) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }
}
