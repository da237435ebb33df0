package com.ellelin.mobile.api.facebook;

/**
 * Answer of a login: the access token on success.
 */
public interface LoginListener {
    void onFail();

    void onSuccess(String token);
}
