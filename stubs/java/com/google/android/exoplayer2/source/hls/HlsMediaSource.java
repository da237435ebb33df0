/*
 * Stand-in for ExoPlayer 2's HlsMediaSource: reads the playlist, then each URI it lists (the
 * lines that are not tags), relative to the playlist. A playlist that lists none is malformed.
 */
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.net.URI;
import java.nio.charset.StandardCharsets;

public final class HlsMediaSource implements MediaSource {

    public static final class Factory {
        private final OkHttpDataSource.Factory dataSourceFactory;

        public Factory(OkHttpDataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(dataSourceFactory, mediaItem.uri);
        }
    }

    private final OkHttpDataSource.Factory dataSourceFactory;
    private final Uri uri;

    private HlsMediaSource(OkHttpDataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public void load() throws PlaybackException {
        String playlist = new String(dataSourceFactory.read(uri), StandardCharsets.UTF_8);
        int segments = 0;
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Each listed URI is only fetched and its bytes dropped, so a master playlist's
            // variant playlists are read as plain files, not parsed for segments as ExoPlayer
            // does.
            dataSourceFactory.read(Uri.parse(URI.create(uri.toString()).resolve(line).toString()));
            segments++;
        }
        if (segments == 0) {
            throw new PlaybackException("No segments in " + uri, null,
                    PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED);
        }
    }
}
