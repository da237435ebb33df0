/*
 * Immutable settings made through the nested Builder, whose two flags start false and can only be
 * switched on.
 */
package com.ellelin.mobile.network;

import com.ellelin.mobile.network.errors.NetworkErrorType;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Client settings for RequestExecutor and Downloader. Timeouts are in milliseconds.
 * supportedExceptions maps an exception class, matched exactly, to the error reported for it.
 */
public class Configuration {
    public final boolean retryOnConnectionFailure;
    /**
     * Both timeouts are fixed at 30 seconds; the builder has no way to change them.
     */
    public final long connectionTimeOut = 30000;
    public final long readTimeOut = 30000;
    public final boolean secure;
    /**
     * Filled in the constructor, so each instance owns its own map of three entries.
     */
    public final Map<Class<?>, NetworkErrorType> supportedExceptions = new HashMap<>();

    private Configuration(Builder builder) {
        retryOnConnectionFailure = builder.retryOnConnectionFailure;
        secure = builder.secure;
        // Both connection-level failures share CONNECTION_LOST, and a socket timeout gives
        // TIMEOUT; any other exception class has no entry here.
        supportedExceptions.put(ConnectException.class, NetworkErrorType.CONNECTION_LOST);
        supportedExceptions.put(UnknownHostException.class, NetworkErrorType.CONNECTION_LOST);
        supportedExceptions.put(SocketTimeoutException.class, NetworkErrorType.TIMEOUT);
    }

    public static class Builder {
        private boolean retryOnConnectionFailure;
        private boolean secure;

        /**
         * Returns the same builder so that calls chain, e.g. new Builder().secure().build().
         */
        public Builder secure() {
            secure = true;
            return this;
        }

        public Builder retryOnConnectionFailure() {
            retryOnConnectionFailure = true;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
