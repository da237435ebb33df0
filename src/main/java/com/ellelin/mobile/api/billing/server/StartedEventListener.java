/*
 * Reports the result of an ADD or REMOVE operation; a failure also carries an id and an error
 * code.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public interface StartedEventListener {
    void onSuccess(StartedEventOperation operation);
    void onFailure(StartedEventOperation operation, String id, BillingErrorCode code);
}
