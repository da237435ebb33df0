/*
 * Android implementation of BillingProtocol. Most calls pass through to one AndroidBillingSdk,
 * with the proration enum turned into an int and the product array into a list. Refunds fail at
 * once and restore is reported as unavailable. formatPrice works locally from micros, and its
 * static flag, once set by one imprecise result, switches every later call in the process to fixed
 * two-digit formatting.
 */
package com.ellelin.mobile.api.billing;

import android.text.TextUtils;
import android.view.View;

import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.api.billing.server.BillingOperationHandler;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Currency;
import java.util.Locale;

public final class AndroidBillingApi implements BillingProtocol {

  /**
   * Static, so shared by all instances; the code only ever changes it from false to true.
   */
  private static boolean activateFractionDigitsWorkaround = false;
  private static final int FRACTION_DIGITS = 2;
  /**
   * One unit equals 1,000,000 micros, so 1,990,000 micros is 1.99.
   */
  private static final double MICROS_TO_UNITS_COEFF = 1E-6;

  private final AndroidBillingSdk sdk;

  public AndroidBillingApi(BaseActivity activity) {
    sdk = new AndroidBillingSdk(activity);
  }

  /**
   * Constants not listed fall to the default of 1; a null mode throws NullPointerException at the
   * switch.
   */
  private int convertProrationMode(SubscriptionProrationMode prorationMode) {
    switch (prorationMode) {
      case IMMEDIATE_AND_CHARGE_PRORATED_PRICE:
        return 2;
      case IMMEDIATE_WITHOUT_PRORATION:
        return 3;
      case DEFERRED:
        return 4;
      case IMMEDIATE_AND_CHARGE_FULL_PRICE:
        return 5;
      default: {
        return 1;
      }
    }
  }

  @Override
  public void restorePayments(PurchasesRestoreListener listener) {
    sdk.restorePayments(listener);
  }

  @Override
  public void beginRefundProcess(String transactionId, RefundRequestListener listener) {
    // Reports failure synchronously on the calling thread; the listener must be non-null.
    listener.onFailure("Refund operation is only supported on iOS",
        BillingErrorCode.FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM);
  }

  @Override
  public void setPendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
    sdk.setPendingPurchaseStatusListener(listener);
  }

  @Override
  public void removePendingPurchaseStatusListener(PendingPurchasesStatusListener listener) {
    sdk.removePendingPurchaseStatusListener();
  }

  @Override
  public boolean isRestorePaymentsAvailable() {
    return false;
  }

  @Override
  public void initialize(InitializationListener listener) {
    sdk.initialize(listener);
  }

  @Override
  public void makePayment(final String productId, String extraData, PaymentListener listener) {
    sdk.makePayment(productId, extraData, listener);
  }

  @Override
  public void updateSubscription(String newProductId, String oldProductId, SubscriptionProrationMode prorationMode,
      String extraData, PaymentListener listener) {
    sdk.updateSubscription(newProductId, oldProductId, convertProrationMode(prorationMode), extraData, listener);
  }

  @Override
  public void getProductsDetails(final String[] productsIds, final ProductsDetailsListener listener) {
    // Arrays.asList gives a fixed-size view of the array, not a copy; a null array throws.
    sdk.getProductsDetails(Arrays.asList(productsIds), listener);
  }

  @Override
  public void getActiveSubscriptions(long clientTimestamp, String[] subscriptionsIds, ActiveSubscriptionsListener subscriptionsListener) {
    sdk.getActiveSubscriptions(subscriptionsListener);
  }

  @Override
  public void completePayment(String sdkPayload, BillingOperationHandler handler) {
    sdk.completePayment(sdkPayload, handler);
  }

  @Override
  public void requestNotValidatedPurchases(NotValidatedPurchasesListener listener) {
    sdk.requestNotValidatedPurchases(listener);
  }

  @Override
  public String formatPrice(long priceMicros, String failOverCurrencyCode, String localeIdentifier) {
    Locale locale;
    // A null or empty identifier falls back to the device default locale. "ja_JP" and "ja-JP"
    // both give language and country.
    if (localeIdentifier != null && localeIdentifier.length() > 0) {
      locale = Locale.forLanguageTag(localeIdentifier.replace('_', '-'));
    } else {
      locale = Locale.getDefault();
    }

    // After this swap the locale has no country, so Currency.getInstance(locale) below throws and
    // only failOverCurrencyCode can set the currency.
    if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
      locale = Locale.ENGLISH;
    }

    final NumberFormat decimalFormat = NumberFormat.getCurrencyInstance(locale);

    try {
      // Currency.getInstance throws on a null or unknown code, and the catch then uses the
      // locale's currency, if it has a known country; otherwise the formatter keeps its own.
      Currency currency = Currency.getInstance(failOverCurrencyCode);
      if (currency != null) {
        decimalFormat.setCurrency(currency);
      }
    } catch (Exception e){
      try {
        Currency currency = Currency.getInstance(locale);
        if (currency != null) {
          decimalFormat.setCurrency(currency);
        }
      } catch (IllegalArgumentException ignored) {
      }
    }
    // Fixed mode uses two fraction digits whatever the currency: for example, 1,500,000 micros
    // with JPY shows the amount 1.50 rather than a rounded 2.
    if (activateFractionDigitsWorkaround) {
      decimalFormat.setMaximumFractionDigits(FRACTION_DIGITS);
      decimalFormat.setMinimumFractionDigits(FRACTION_DIGITS);
      return decimalFormat.format(priceMicros * MICROS_TO_UNITS_COEFF);
    } else {
      // Long.MAX_VALUE remains only if parsing fails, and it then differs from any price below
      // Long.MAX_VALUE, so a parse failure also triggers the retry.
      long parsedMicros = Long.MAX_VALUE;
      String formattedPrice = decimalFormat.format(priceMicros * MICROS_TO_UNITS_COEFF);
      try {
        Number result = decimalFormat.parse(formattedPrice);
        // Round-trip check: parse the formatted text back and round to whole micros, which absorbs
        // floating-point error. With USD, 1,990,000 gives 1.99 and converts back to 1,990,000, so
        // the text is kept. With JPY, 1,500,000 formats with no fraction digits as 2, parses to
        // 2,000,000 and fails the check.
        parsedMicros = Math.round(result.doubleValue() / MICROS_TO_UNITS_COEFF);

      } catch (ParseException ignored) {
      }
      // Formatting lost precision: retry with a fixed number of fraction digits
      if (parsedMicros != priceMicros) {
        activateFractionDigitsWorkaround = true;
        // The flag is set before recursing, so the nested call takes the fixed branch and
        // recursion stops at one level. The flag stays set for all later calls.
        formattedPrice = formatPrice(priceMicros, failOverCurrencyCode, localeIdentifier);
      }

      return formattedPrice;
    }
  }
}
