package com.ellelin.mobile.network.errors;

/**
 * A response whose status is not 2xx; errorCode is that status.
 */
public class HttpNetworkError extends NetworkError {
    public final int errorCode;

    public HttpNetworkError(int code) {
        super(NetworkErrorType.HTTP_ERROR, "HTTP error " + code);
        errorCode = code;
    }
}
