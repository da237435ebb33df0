package com.ellelin.mobile.api.social;

import java.util.Map;

/**
 * Receives a sign-in outcome: failure, interaction needed, or user info.
 */
public interface SignInListener {

    void onFail(String error);

    void onInteractionRequired();

    void onSuccess(Map<String, String> userInfo);
}
