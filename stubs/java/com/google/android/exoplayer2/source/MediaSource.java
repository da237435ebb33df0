/*
 * Stand-in for ExoPlayer 2's MediaSource: media that the stand-in player loads whole before it
 * plays it.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.PlaybackException;

public interface MediaSource {
    /** Reads all of the media; called on the player's loading thread. */
    void load() throws PlaybackException;
}
