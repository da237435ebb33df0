package com.ellelin.mobile.api.billing;

/**
 * The operation a payment result belongs to. Sent to native code by ordinal.
 */
public enum PaymentOperation {
  PURCHASE
}
