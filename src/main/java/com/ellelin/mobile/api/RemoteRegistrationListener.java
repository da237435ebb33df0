package com.ellelin.mobile.api;

public interface RemoteRegistrationListener {
    /**
     * @param token the push registration token
     */
    void onSuccess(String token);

    void onFail(String errorMessage);
}
