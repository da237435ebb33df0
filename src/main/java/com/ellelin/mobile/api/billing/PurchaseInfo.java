package com.ellelin.mobile.api.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as native code sees it (AndroidBillingProtocol.writePurchaseInfo sends the fields in
 * this order). For a store purchase extra is its signature; for a failed payment it is the
 * developer payload.
 */
public class PurchaseInfo {
  private String sku;
  private String extra;
  private boolean pending;
  private String json;
  /** The store's order id, read from the purchase's JSON. */
  private String transactionId;
  private boolean subscription;
  private String purchaseToken;

  public PurchaseInfo() {
  }

  public PurchaseInfo(String sku, String signature, boolean pending, String json, boolean subscription,
      String purchaseToken) {
    this.sku = sku;
    this.extra = signature;
    this.pending = pending;
    this.json = json;
    this.transactionId = orderIdOf(json);
    this.subscription = subscription;
    this.purchaseToken = purchaseToken;
  }

  private static String orderIdOf(String json) {
    if (json == null) {
      return null;
    }
    try {
      JSONObject purchase = new JSONObject(json);
      return purchase.has("orderId") ? purchase.getString("orderId") : null;
    } catch (JSONException e) {
      return null;
    }
  }

  public String getSku() {
    return sku;
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public boolean getPending() {
    return pending;
  }

  public String getJson() {
    return json;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public boolean getSubscription() {
    return subscription;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
