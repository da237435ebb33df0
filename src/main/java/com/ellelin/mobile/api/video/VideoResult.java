package com.ellelin.mobile.api.video;

/**
 * How a play ended. The names travel as strings in FullScreenPlayer's result extras.
 */
public enum VideoResult {
    ok,
    abort,
    error;

    /**
     * The result with this name; an unknown or missing name counts as error.
     */
    public static VideoResult resolve(String name) {
        for (VideoResult result : values()) {
            if (result.name().equals(name)) {
                return result;
            }
        }
        return error;
    }
}
