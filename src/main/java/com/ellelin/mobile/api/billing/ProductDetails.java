package com.ellelin.mobile.api.billing;

/**
 * A store product as native code sees it (AndroidBillingProtocol.writeProductDetails sends the
 * fields in this order). Not Play Billing's class of the same name.
 */
public class ProductDetails {
  /** The price in hundredths of the currency unit (micros / 10_000). */
  private long priceAmount;
  private long priceMicros;
  private String sku;
  private String title;
  private String productDescription;
  /** "inapp" or "subs". */
  private String type;
  /** The price as the store formats it. */
  private String price;
  private String priceCurrencyCode;
  private String localeIdentifier;
  private int subscriptionLength;
  private String subscriptionPeriodUnit;
  /** The store's own record of the product (or of the purchase) the details were made from. */
  private String data;
  private String extra;
  /** False when the store's record could not be read. */
  private boolean valid;

  public long getPriceAmount() {
    return priceAmount;
  }

  public void setPriceAmount(long priceAmount) {
    this.priceAmount = priceAmount;
  }

  public long getPriceMicros() {
    return priceMicros;
  }

  public void setPriceMicros(long priceMicros) {
    this.priceMicros = priceMicros;
  }

  public String getSku() {
    return sku;
  }

  public void setSku(String sku) {
    this.sku = sku;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getProductDescription() {
    return productDescription;
  }

  public void setProductDescription(String productDescription) {
    this.productDescription = productDescription;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getPriceCurrencyCode() {
    return priceCurrencyCode;
  }

  public void setPriceCurrencyCode(String priceCurrencyCode) {
    this.priceCurrencyCode = priceCurrencyCode;
  }

  public String getLocaleIdentifier() {
    return localeIdentifier;
  }

  public void setLocaleIdentifier(String localeIdentifier) {
    this.localeIdentifier = localeIdentifier;
  }

  public int getSubscriptionLength() {
    return subscriptionLength;
  }

  public void setSubscriptionLength(int subscriptionLength) {
    this.subscriptionLength = subscriptionLength;
  }

  public String getSubscriptionPeriodUnit() {
    return subscriptionPeriodUnit;
  }

  public void setSubscriptionPeriodUnit(String subscriptionPeriodUnit) {
    this.subscriptionPeriodUnit = subscriptionPeriodUnit;
  }

  public String getData() {
    return data;
  }

  public void setData(String data) {
    this.data = data;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public boolean getValid() {
    return valid;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }
}
