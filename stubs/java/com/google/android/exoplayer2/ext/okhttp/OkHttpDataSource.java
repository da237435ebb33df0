/*
 * Stand-in for ExoPlayer 2's OkHttp extension: reads media over the given OkHttp client, with
 * the user agent set. A URI that isn't HTTP, a failed connection and a status other than 2xx
 * are the player's I/O errors.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.PlaybackException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSource {

    private OkHttpDataSource() {
    }

    public static final class Factory {
        private final Call.Factory callFactory;
        private String userAgent;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /** Reads the whole resource; called by the media sources on the loading thread. */
        public byte[] read(Uri uri) throws PlaybackException {
            Request.Builder request;
            try {
                request = new Request.Builder().url(uri.toString());
            } catch (IllegalArgumentException e) {
                throw new PlaybackException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
            }
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            try (Response response = callFactory.newCall(request.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new PlaybackException("Response code: " + response.code(), null,
                            PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
                }
                return response.body().bytes();
            } catch (IOException e) {
                throw new PlaybackException(e.getMessage(), e,
                        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
            }
        }
    }
}
