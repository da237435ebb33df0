package com.ellelin.mobile.api.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds ProductDetails from the store's JSON records: a product's details (Play Billing's
 * SkuDetails JSON) or a purchase. A record that can't be read gives details with valid false and
 * the record kept as data.
 */
public class ProductDetailsFactory {

    /**
     * Reads productId, type, title, description, price, price_amount_micros, price_currency_code
     * and, for a subscription, subscriptionPeriod (ISO 8601, e.g. "P1M": length 1, unit "M").
     */
    public static ProductDetails createForProductDetails(String skuDetailsJson) {
        ProductDetails details = create(skuDetailsJson);
        try {
            JSONObject json = new JSONObject(skuDetailsJson);
            long priceMicros = json.getLong("price_amount_micros");
            details.setPriceAmount(priceMicros / 10_000);
            details.setPriceMicros(priceMicros);
            details.setSku(json.getString("productId"));
            details.setTitle(json.optString("title"));
            details.setProductDescription(json.optString("description"));
            details.setType(json.getString("type"));
            details.setPrice(json.optString("price"));
            details.setPriceCurrencyCode(json.optString("price_currency_code"));
            String period = json.optString("subscriptionPeriod");
            if (period.matches("P\\d+[DWMY]")) {
                details.setSubscriptionLength(Integer.parseInt(period.substring(1, period.length() - 1)));
                details.setSubscriptionPeriodUnit(period.substring(period.length() - 1));
            }
            details.setValid(true);
        } catch (JSONException e) {
            details.setValid(false);
        }
        return details;
    }

    /**
     * Details of an owned product from its purchase record: the product id, the record as data and
     * the purchase's signature as extra. A purchase carries no price.
     */
    public static ProductDetails createForPurchasedProductDetails(String purchaseJson, String signature) {
        ProductDetails details = create(purchaseJson);
        details.setExtra(signature);
        try {
            details.setSku(new JSONObject(purchaseJson).getString("productId"));
            details.setValid(true);
        } catch (JSONException e) {
            details.setValid(false);
        }
        return details;
    }

    private static ProductDetails create(String data) {
        ProductDetails details = new ProductDetails();
        details.setSku("");
        details.setTitle("");
        details.setProductDescription("");
        details.setType("");
        details.setPrice("");
        details.setPriceCurrencyCode("");
        details.setLocaleIdentifier("");
        details.setSubscriptionPeriodUnit("");
        details.setData(data);
        details.setExtra("");
        return details;
    }
}
