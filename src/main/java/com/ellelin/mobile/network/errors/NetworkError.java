/*
 * Failure given to HttpResponseHandler.onFailed: its category and a readable description;
 * HttpNetworkError adds the status code.
 */
package com.ellelin.mobile.network.errors;

public class NetworkError {
    public final NetworkErrorType type;
    public final String errorDescription;

    public NetworkError(NetworkErrorType type, String errorDescription) {
        this.type = type;
        this.errorDescription = errorDescription;
    }
}
