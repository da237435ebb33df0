package com.ellelin.mobile.api.logging;

/**
 * Holds whether Java-side logging is enabled for this run.
 */
public final class AndroidLoggingApi {
    private static boolean enabled;

    public static void initialize(boolean enabled) {
        AndroidLoggingApi.enabled = enabled;
    }
}
