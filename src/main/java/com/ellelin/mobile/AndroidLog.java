/*
 * Implements the Log interface over android.util.Log. Each call builds a tag from "gameapp", an
 * optional class name and an optional per-call tag, formats the message with Strings.format, and
 * writes it at the matching level. Both public factories hand out one shared no-op logger, so
 * messages logged through them are discarded. An Android-backed instance can only be built through
 * the private constructor.
 */
package com.ellelin.mobile;

import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sucre.Strings;

public class AndroidLog implements Log {

    /**
     * One stateless instance is shared by every caller of the factories.
     */
    private static final Log DUMMY = new Dummy();

    private String defaultTag;

    /**
     * Builds the fixed prefix: class name "Foo" gives "gameapp::Foo", and a null or empty name
     * leaves plain "gameapp".
     */
    private AndroidLog(String cls) {
        defaultTag = "gameapp";
        if (cls != null && !cls.isEmpty()) {
            defaultTag += "::" + cls;
        }
    }

    /**
     * The class argument is not used; the shared DUMMY is returned.
     */
    public static Log forClass(Class cls) {
        return DUMMY;
    }

    public static Log just() {
        return DUMMY;
    }

    /**
     * Appends a non-empty tag to the prefix, so prefix "gameapp::Foo" and tag "net" give
     * "gameapp::Foo::net"; a null or "" tag returns the prefix alone.
     */
    private String getLoggerTag(String tag) {
        return (tag != null && !tag.isEmpty()) ? (defaultTag + "::" + tag) : defaultTag;
    }

    @Override
    public void debug(String tag, String message, Object... args) {
        android.util.Log.d(getLoggerTag(tag), Strings.format(message, args));
    }

    @Override
    public void error(String tag, String message, Object... args) {
        android.util.Log.e(getLoggerTag(tag), Strings.format(message, args));
    }

    @Override
    public void info(String tag, String message, Object... args) {
        android.util.Log.i(getLoggerTag(tag), Strings.format(message, args));
    }

    @Override
    public void warning(String tag, String message, Object... args) {
        android.util.Log.w(getLoggerTag(tag), Strings.format(message, args));
    }


    /**
     * The tagless overloads pass a null tag, so their output carries only the default tag.
     */
    @Override
    public void debug(String message, Object... args) {
        debug(null, message, args);
    }

    @Override
    public void error(String message, Object... args) {
        error(null, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        info(null, message, args);
    }

    @Override
    public void warning(String message, Object... args) {
        warning(null, message, args);
    }

    @Override
    public void error(String message, Throwable throwable) {
        // The message is passed as is, without formatting, and android.util.Log writes the
        // throwable's stack trace along with it.
        android.util.Log.e(getLoggerTag(null), message, throwable);
    }

    /**
     * Ignores every call, so callers can log without null checks or setup.
     */
    private static final class Dummy implements Log {
        @Override
        public void debug(String tag, String message, Object... args) { }

        @Override
        public void debug(String message, Object... args) { }

        @Override
        public void error(String tag, String message, Object... args) { }

        @Override
        public void error(String message, Object... args) { }

        @Override
        public void error(String message, Throwable throwable) { }

        @Override
        public void info(String tag, String message, Object... args) { }

        @Override
        public void info(String message, Object... args) { }

        @Override
        public void warning(String tag, String message, Object... args) { }

        @Override
        public void warning(String message, Object... args) { }
    }
}
