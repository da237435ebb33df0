/*
 * Stand-in for ExoPlayer 2's MediaCodecRenderer, for its decoder initialization error. The
 * stand-in player has no decoders, so nothing raises it here.
 */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String diagnosticInfo;

        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                boolean secureDecoderRequired, String diagnosticInfo) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.diagnosticInfo = diagnosticInfo;
        }
    }
}
