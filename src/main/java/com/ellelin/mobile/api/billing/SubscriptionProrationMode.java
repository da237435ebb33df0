package com.ellelin.mobile.api.billing;

/**
 * How a subscription change is charged. Read from native code by ordinal; AndroidBillingApi turns
 * it into Play Billing's proration mode.
 */
public enum SubscriptionProrationMode {
  IMMEDIATE_WITH_TIME_PRORATION,
  IMMEDIATE_AND_CHARGE_PRORATED_PRICE,
  IMMEDIATE_WITHOUT_PRORATION,
  DEFERRED,
  IMMEDIATE_AND_CHARGE_FULL_PRICE
}
