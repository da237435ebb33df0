package com.ellelin.mobile.utils;

public final class ProfilingUtils {
    /**
     * Marks the classes that hold the profiling preference keys.
     */
    public interface ProfilingConstants {
    }
}
