package com.ellelin.mobile.api.video;

/**
 * Plays one video full screen and reports how it ended to the listener.
 */
public interface VideoPlayerProtocol {
    void play(VideoPlayerSettings settings, VideoPlayerListener videoPlayerListener);
}
