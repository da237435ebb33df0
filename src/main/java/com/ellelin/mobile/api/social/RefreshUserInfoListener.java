package com.ellelin.mobile.api.social;

import java.util.Map;

/**
 * Reports a user-info refresh: an error message or the info map.
 */
public interface RefreshUserInfoListener {

    void onFailure(String error);

    void onSuccess(Map<String, String> userInfo);
}
