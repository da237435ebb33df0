/*
 * Restore callback that reports either a failure, as a message plus a BillingErrorCode, or a
 * success carrying two strings.
 */
package com.ellelin.mobile.api.billing;

public interface PaymentsRestoreListener {
    void onFailure(String errorMessage, BillingErrorCode billingErrorCode);
    void onSuccess(String s, String s1);
}
