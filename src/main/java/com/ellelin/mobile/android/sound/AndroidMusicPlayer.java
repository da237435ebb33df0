/*
 * Keeps every track it loads so that update can act on all of them. Pause and suspend are separate
 * flags, and tracks are restored only when both are clear. For example, after onPause, onSuspend
 * and onUnpause, every track stays interrupted until onResume.
 */
package com.ellelin.mobile.android.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.ellelin.mobile.sound.Music;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads music tracks from the assets. Tracks playing when the game is paused or suspended are
 * interrupted, and go on once it is neither.
 */
public class AndroidMusicPlayer {
    private final Context context;
    private final List<Music> tracks = new ArrayList<>();
    private boolean paused;
    private boolean suspended;

    public AndroidMusicPlayer(Context context) {
        this.context = context;
    }

    public Music loadMusic(String path) {
        try (AssetFileDescriptor descriptor = context.getAssets().openFd(path)) {
            MediaPlayer player = new MediaPlayer();
            // The offset and length pick out this asset's bytes within the file the descriptor
            // points to.
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // The track is prepared synchronously, so this call blocks until it is ready.
            player.prepare();
            Music music = new Music(player);
            tracks.add(music);
            return music;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so a missing asset fails the caller instead
            // of returning null.
            throw new RuntimeException(e);
        }
    }

    public void onPause() {
        paused = true;
        update();
    }

    public void onUnpause() {
        paused = false;
        update();
    }

    public void onSuspend() {
        suspended = true;
        update();
    }

    public void onResume() {
        suspended = false;
        update();
    }

    private void update() {
        for (Music music : tracks) {
            if (paused || suspended) {
                music.interrupt();
            } else {
                music.restore();
            }
        }
    }
}
