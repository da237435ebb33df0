/*
 * Stand-in for ExoPlayer 2's PlaybackException: an error with a code, for the codes the stand-in
 * player gives.
 */
package com.google.android.exoplayer2;

public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;
    public static final int ERROR_CODE_IO_BAD_HTTP_STATUS = 2004;
    public static final int ERROR_CODE_PARSING_CONTAINER_MALFORMED = 3001;
    public static final int ERROR_CODE_PARSING_MANIFEST_MALFORMED = 3002;

    public final int errorCode;

    public PlaybackException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public static String getErrorCodeName(int errorCode) {
        switch (errorCode) {
            case ERROR_CODE_IO_UNSPECIFIED:
                return "ERROR_CODE_IO_UNSPECIFIED";
            case ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                return "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
            case ERROR_CODE_IO_BAD_HTTP_STATUS:
                return "ERROR_CODE_IO_BAD_HTTP_STATUS";
            case ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                return "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
            case ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                return "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
            // ExoPlayer names many more codes and otherwise returns "custom error code" or
            // "invalid error code"; this stub returns "unknown error code" and the number.
            default:
                return "unknown error code " + errorCode;
        }
    }
}
