/*
 * Exposes a subscription's item id and transaction id as strings.
 */
package com.ellelin.mobile.api.billing.server;

public interface ServerSubscriptionData {
    String getItemId();
    String getTransactionId();
}
