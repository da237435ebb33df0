/*
 * Receives either the response to a request or the network error instead.
 */
package com.ellelin.mobile.network;

import com.ellelin.mobile.network.errors.NetworkError;

public interface HttpResponseHandler {
    void handle(HttpResponse response);

    void onFailed(NetworkError error);
}
