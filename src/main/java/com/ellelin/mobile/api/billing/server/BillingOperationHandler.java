/*
 * Completion callback for a billing operation: success, or an error text and code.
 */
package com.ellelin.mobile.api.billing.server;

import com.ellelin.mobile.api.billing.BillingErrorCode;

public interface BillingOperationHandler {
    void onSuccess();
    void onFailure(String error, BillingErrorCode code);
}
