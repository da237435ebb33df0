/*
 * Wraps a single ExoPlayer that plays HLS or progressive sources fetched through an OkHttp client
 * with a 20 MiB disk cache, and relays player events to registered listeners as start, end and
 * error callbacks. The client is static, so every controller in the process shares it and its
 * cache. initialize() must run before play, pause, resume, stop or release, because those use the
 * player without a null check; mute and unmute return false when there is no player. pause saves
 * the window and position that resume seeks back to. Failures become string codes, some with a
 * "::" suffix holding a mime type or decoder detail.
 */
package com.ellelin.mobile.api.video;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.util.Util;
import com.ellelin.mobile.AndroidLog;
import com.ellelin.mobile.android.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

class PlayerController implements Player.Listener {

    interface Listener {

        void onVideoStart();

        void onVideoEnd();

        void onVideoError(
                String errorCode
        );

    }

    /**
     * Built on first construction and reused afterwards, so later controllers share this client's
     * cache directory and size limit.
     */
    private static OkHttpClient client;

    private static final Log LOG = AndroidLog.forClass(PlayerController.class);

    /**
     * 1024 * 1024 * 20 = 20,971,520 bytes, the limit OkHttp's Cache keeps on disk.
     */
    private static final long CACHE_SIZE_BYTES = 1024 * 1024 * 20;
    /**
     * These codes reach Listener.onVideoError; the decoder codes may be followed by "::" and a
     * detail.
     */
    private static final String ERROR_QUERYING_DECODERS = "error_querying_decoders";
    private static final String ERROR_NO_DECODER = "error_no_decoder";
    private static final String ERROR_NO_SECURE_DECODER = "error_no_secure_decoder";
    private static final String ERROR_INITIALIZING_DECODER = "error_initializing_decoder";
    private static final String ERROR_UNKNOWN_SOURCE_TYPE = "error_unknown_source_type";

    private final Application application;
    private final OkHttpDataSource.Factory mediaDataSourceFactory;
    private ExoPlayer player;
    private int windowOnPause;
    private long positionOnPause;
    /**
     * Set by mute and restored by unmute; while mute has never run it stays 0, so unmute then sets
     * the volume to 0.
     */
    private float volumeWhenNotMuted = 0f;
    private boolean isMuted = false;

    private final List<Listener> listenerList = new ArrayList<>();

    PlayerController(
            Application application
    ) {
        this.application = application;
        if (null == client) {
            initializeHttpClient();
        }
        // The user agent comes from the application info name and is sent with every media request
        // made by this factory.
        String userAgent = Util.getUserAgent(application, getAppName());
        mediaDataSourceFactory = new OkHttpDataSource.Factory(client).setUserAgent(userAgent);
    }

    private void initializeHttpClient() {
        File cacheDir = new File(application.getCacheDir(), "ellelin-video-player-cache");
        LOG.debug("Init okHttpClient with cache dir: " + cacheDir.getAbsolutePath());
        client = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, CACHE_SIZE_BYTES))
                .build();
    }

    void addListener(
            Listener listener
    ) {
        // Duplicates are kept, so a listener added twice gets each callback twice; removeListener
        // drops only one occurrence.
        listenerList.add(listener);
    }

    ExoPlayer initialize() {
        // Repeated calls return the same player, so this controller is registered as its listener
        // only once.
        if (null != player) return player;
        player = new ExoPlayer.Builder(application).build();
        // No surface is set here, so video has no output until one is attached to the returned
        // player.
        player.setVideoSurface(null);
        // Playback begins on its own as soon as play() prepares a source and enough is buffered.
        player.setPlayWhenReady(true);
        player.addListener(this);
        return player;
    }

    boolean isMuted() {
        return isMuted;
    }

    boolean mute() {
        if (null != player) {
            // The current volume is saved before it is set to zero so that unmute can restore it.
            volumeWhenNotMuted = player.getVolume();
            player.setVolume(0);
            isMuted = true;
            return true;
        }
        return false;
    }

    @Override
    public void onPlaybackStateChanged(
            int state
    ) {
        // Only the ended state is reported; idle, buffering and ready are ignored, and the start
        // is signalled by the first rendered frame instead.
        if (state == Player.STATE_ENDED) {
            onVideoEnded();
        }
    }

    @Override
    public void onPlayerError(
            PlaybackException error
    ) {
        onVideoError(dispatchError(error));
    }

    @Override
    public void onRenderedFirstFrame() {
        onVideoStart();
    }

    public void pause() {
        // The window and position are stored so resume can seek back to them.
        windowOnPause = player.getCurrentWindowIndex();
        positionOnPause = player.getCurrentPosition();
        player.setPlayWhenReady(false);
    }

    void play(
            Source sourceType,
            Uri sourceUri
    ) {
        // Stays null for any other source type, so nothing is prepared in that case.
        MediaSource sourceObject = null;
        switch (sourceType) {
            case HLS:
                sourceObject = getHlsMediaSource(sourceUri);
                break;
            case SIMPLE:
                sourceObject = getSimpleMediaSource(sourceUri);
                break;
            default:
                // For a constant named X the code is "error_unknown_source_type::X".
                onVideoError(ERROR_UNKNOWN_SOURCE_TYPE + "::" + sourceType.name());
        }
        if (null != sourceObject) {
            // setMediaSource replaces the current item. If pause ran earlier, playWhenReady is
            // still false and the new source stays paused until resume.
            player.setMediaSource(sourceObject);
            player.prepare();
        }
    }

    public void release() {
        player.release();
    }

    void removeListener(
            Listener listener
    ) {
        listenerList.remove(listener);
    }

    public void resume() {
        // If pause never ran, both values are 0, so this seeks to the start of the first window.
        player.seekTo(windowOnPause, positionOnPause);
        player.setPlayWhenReady(true);
    }

    public void stop() {
        player.stop();
    }

    boolean unmute() {
        if (null != player) {
            player.setVolume(volumeWhenNotMuted);
            isMuted = false;
            return true;
        }
        return false;
    }

    /**
     * Decoder setup failures get this class's own codes; any other error uses ExoPlayer's name for
     * its error code. Example: no diagnostic info, no query failure, a secure decoder required and
     * mime type "video/avc" give "error_no_secure_decoder::video/avc".
     */
    private String dispatchError(
            PlaybackException error
    ) {
        String code;
        Throwable cause = error.getCause();
        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
            MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecRenderer.DecoderInitializationException) cause;
            // A null diagnosticInfo leads to the query or no-decoder codes; otherwise the
            // decoder's diagnostic text is appended to the initializing code.
            if (null == decoderInitializationException.diagnosticInfo) {
                Throwable nextCause = decoderInitializationException.getCause();
                if (nextCause instanceof MediaCodecUtil.DecoderQueryException) {
                    code = ERROR_QUERYING_DECODERS;
                } else if (decoderInitializationException.secureDecoderRequired) {
                    code = ERROR_NO_SECURE_DECODER
                            + "::"
                            + decoderInitializationException.mimeType;
                } else {
                    code = ERROR_NO_DECODER
                            + "::"
                            + decoderInitializationException.mimeType;
                }
            } else {
                code = ERROR_INITIALIZING_DECODER
                        + "::"
                        + decoderInitializationException.diagnosticInfo;
            }
        } else {
            code = PlaybackException.getErrorCodeName(error.errorCode);
        }
        return code;
    }

    private String getAppName() {
        return application.getApplicationInfo().name;
    }

    private MediaSource getHlsMediaSource(
            Uri sourceUri
    ) {
        return new HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(sourceUri));
    }

    private MediaSource getSimpleMediaSource(
            Uri sourceUri
    ) {
        return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(sourceUri));
    }

    private void onVideoEnded() {
        // Listeners are called in the order they were added. Adding or removing one during a
        // callback changes the ArrayList while it is being iterated, and its iterator then throws.
        for (Listener listener : listenerList) {
            listener.onVideoEnd();
        }
    }

    private void onVideoError(
            String errorCode
    ) {
        for (Listener listener : listenerList) {
            listener.onVideoError(errorCode);
        }
    }

    private void onVideoStart() {
        for (Listener listener : listenerList) {
            listener.onVideoStart();
        }
    }

}
