package com.ellelin.mobile.api.social;

import java.util.Map;

/**
 * Told when the signed-in state changes: on sign-in success or failure and on sign-out.
 */
public interface StatusListener {

    void onChanged(boolean isSignedIn, String socialNetwork, Map<String, String> userInfo);
}
