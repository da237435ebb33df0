package com.ellelin.mobile.android;

/**
 * Logger handed out by AndroidLog. Messages use "{}" placeholders, filled from args in order.
 */
public interface Log {
    void debug(String tag, String message, Object... args);

    void debug(String message, Object... args);

    void error(String tag, String message, Object... args);

    void error(String message, Object... args);

    void error(String message, Throwable throwable);

    void info(String tag, String message, Object... args);

    void info(String message, Object... args);

    void warning(String tag, String message, Object... args);

    void warning(String message, Object... args);
}
