package com.ellelin.mobile.api.facebook;

/**
 * Answer of the SDK initialization.
 */
public interface InitListener {
    void onError(String type, String message);

    void onSuccess();
}
