/*
 * Stand-in for ExoPlayer 2's MediaCodecUtil, for its decoder query error. The stand-in player
 * queries no decoders, so nothing raises it here.
 */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }
}
