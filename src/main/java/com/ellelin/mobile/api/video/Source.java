package com.ellelin.mobile.api.video;

/**
 * Kind of video source: a single file (SIMPLE) or an HLS playlist.
 */
public enum Source {
    SIMPLE,
    HLS,
    UNKNOWN;

    /**
     * The source with this name, in any case; an unknown or missing name gives UNKNOWN, which
     * the player reports as an error.
     */
    public static Source resolve(String name) {
        for (Source source : values()) {
            if (source.name().equalsIgnoreCase(name)) {
                return source;
            }
        }
        return UNKNOWN;
    }
}
