package com.ellelin.mobile.api.video;

/**
 * Receives the outcome of a play; extra carries the error detail when the result is error.
 */
public interface VideoPlayerListener {
    void onVideoResult(VideoResult result, String extra);
}
