package com.ellelin.mobile.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sums the time spent in named sections between measure and finish. flush prints the sums and
 * starts over. While disabled every call returns at once.
 */
public final class JavaSampler {
    private static volatile boolean enabled;
    private static final Map<String, Long> STARTED = new HashMap<>();
    private static final Map<String, Long> TOTALS = new HashMap<>();

    public static void enabled(boolean enabled) {
        JavaSampler.enabled = enabled;
    }

    public static synchronized void measure(String section) {
        if (enabled) {
            STARTED.put(section, System.nanoTime());
        }
    }

    public static synchronized void finish(String section) {
        Long start = enabled ? STARTED.remove(section) : null;
        if (start != null) {
            Long total = TOTALS.get(section);
            TOTALS.put(section, (total == null ? 0 : total) + System.nanoTime() - start);
        }
    }

    public static synchronized void flush() {
        if (enabled && !TOTALS.isEmpty()) {
            android.util.Log.d("gameapp::JavaSampler", TOTALS.toString());
            TOTALS.clear();
        }
    }
}
