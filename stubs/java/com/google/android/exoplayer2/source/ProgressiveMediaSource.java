/*
 * Stand-in for ExoPlayer 2's ProgressiveMediaSource: one media file, read through the data
 * source. With no extractors here, a file with no data is the one malformed container.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;

public final class ProgressiveMediaSource implements MediaSource {

    public static final class Factory {
        private final OkHttpDataSource.Factory dataSourceFactory;

        public Factory(OkHttpDataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(dataSourceFactory, mediaItem.uri);
        }
    }

    private final OkHttpDataSource.Factory dataSourceFactory;
    private final Uri uri;

    private ProgressiveMediaSource(OkHttpDataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public void load() throws PlaybackException {
        if (dataSourceFactory.read(uri).length == 0) {
            throw new PlaybackException("No media data in " + uri, null,
                    PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED);
        }
    }
}
