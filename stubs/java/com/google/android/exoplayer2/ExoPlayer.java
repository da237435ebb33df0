/*
 * Stand-in for ExoPlayer 2's ExoPlayer, whose renderers need media codecs that these machines
 * lack. prepare() loads the whole media source on a loading thread; a source that can't be opened
 * or read ends in onPlayerError and STATE_IDLE. Loaded media is played without decoding: while
 * playWhenReady is set, the player reports its first frame, then STATE_ENDED. It keeps its volume
 * and a playback position that runs while it plays. Listeners are called on the looper of the
 * thread that built the player.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ExoPlayer build() {
            Looper looper = Looper.myLooper();
            return new ExoPlayer(new Handler(looper != null ? looper : context.getMainLooper()));
        }
    }

    private final Handler handler;
    private final List<Player.Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean firstFrameRendered;
    private float volume = 1f;
    private int windowIndex;
    private long positionMs;
    /** When the position started to run (elapsedRealtime), or -1 while it stands. */
    private long playingSinceMs = -1;
    /** Counts prepares and stops, so results of an older load are dropped. */
    private int loadId;

    private ExoPlayer(Handler handler) {
        this.handler = handler;
    }

    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void prepare() {
        if (mediaSource == null || state != STATE_IDLE) {
            return;
        }
        setState(STATE_BUFFERING);
        firstFrameRendered = false;
        final int id = ++loadId;
        final MediaSource source = mediaSource;
        Thread loader = new Thread(() -> {
            PlaybackException error = null;
            try {
                source.load();
            } catch (PlaybackException e) {
                error = e;
            }
            final PlaybackException result = error;
            handler.post(() -> onLoaded(id, result));
        }, "ExoPlayer:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onLoaded(int id, PlaybackException error) {
        if (id != loadId) {
            return;
        }
        if (error != null) {
            setState(STATE_IDLE);
            for (Player.Listener listener : listeners) {
                listener.onPlayerError(error);
            }
        } else {
            setState(STATE_READY);
            playIfReady();
        }
    }

    /** Plays the loaded media: the first frame now, the end on the next turn of the looper. */
    private void playIfReady() {
        if (state != STATE_READY || !playWhenReady) {
            return;
        }
        startPosition();
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            for (Player.Listener listener : listeners) {
                listener.onRenderedFirstFrame();
            }
        }
        final int id = loadId;
        handler.post(() -> {
            if (id == loadId && state == STATE_READY && playWhenReady) {
                stopPosition();
                setState(STATE_ENDED);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady) {
            playIfReady();
        } else {
            stopPosition();
        }
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return playingSinceMs < 0 ? positionMs : positionMs + SystemClock.elapsedRealtime() - playingSinceMs;
    }

    /** Seeking in the ended state readies the media again, so it plays on from there. */
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = positionMs;
        if (playingSinceMs >= 0) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
        if (state == STATE_ENDED) {
            setState(STATE_READY);
            playIfReady();
        }
    }

    public void stop() {
        loadId++;
        stopPosition();
        setState(STATE_IDLE);
    }

    public void release() {
        loadId++;
        stopPosition();
        listeners.clear();
        state = STATE_IDLE;
        surface = null;
    }

    private void startPosition() {
        if (playingSinceMs < 0) {
            playingSinceMs = SystemClock.elapsedRealtime();
        }
    }

    private void stopPosition() {
        positionMs = getCurrentPosition();
        playingSinceMs = -1;
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        for (Player.Listener listener : listeners) {
            listener.onPlaybackStateChanged(state);
        }
    }
}
