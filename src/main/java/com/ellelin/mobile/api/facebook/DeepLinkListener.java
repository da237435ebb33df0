package com.ellelin.mobile.api.facebook;

import java.util.Map;

/**
 * Told of a deep link the app was opened with, or of a deferred one fetched after install.
 */
public interface DeepLinkListener {
    void onFetchDeepLink(String scheme, String host, String path, Map<String, String> queryParams);

    void onFetchDeferredDeepLink(String scheme, String host, String path, Map<String, String> queryParams);
}
