/*
 * Told whether registering for local notifications succeeded or failed.
 */
package com.ellelin.mobile.api;

public interface LocalRegistrationListener {
    void onSuccess();

    void onFail();
}
