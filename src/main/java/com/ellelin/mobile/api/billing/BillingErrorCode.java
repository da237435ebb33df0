/*
 * Error codes shared by billing callbacks; cast maps an int to the constant at that ordinal.
 */
package com.ellelin.mobile.api.billing;

public enum BillingErrorCode {
  BILLING_UNAVAILABLE,
  USER_CANCELED,
  IN_APP_UNAVAILABLE,
  IN_APP_ALREADY_OWNED,
  VALIDATION_ERROR,
  PAYMENT_EVENT_ERROR,
  BILLING_OPERATION_FAILED,
  GAME_SERVICES_LOGIN_REQUIRED,
  NO_INTERNET_CONNECTION,
  CLIENT_INVALID,
  PAYMENT_INVALID,
  ERROR,
  NOT_FATAL_ERROR,
  UNKNOWN, PENDING_PURCHASE,
  OLD_SUBSCRIPTION_SKU_ERROR,
  FEATURE_IS_NOT_SUPPORTED_ON_PLATFORM;

  public static BillingErrorCode cast(int value) {
    // The valid range is 0 to 16, so 13 gives UNKNOWN; other values throw
    // ArrayIndexOutOfBoundsException. Reordering the constants changes this mapping.
    return values()[value];
  }
}
