package com.ellelin.mobile.android.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import com.ellelin.mobile.sound.Sound;

import java.io.IOException;

/**
 * Loads sound effects from the assets into one SoundPool. Its streams are held while the game is
 * paused or suspended and go on when it is neither.
 */
public class AndroidSoundPlayer {
    private final Context context;
    private final SoundPool pool = new SoundPool.Builder().setMaxStreams(8).build();
    private boolean paused;
    private boolean suspended;

    public AndroidSoundPlayer(Context context) {
        this.context = context;
    }

    public Sound loadSound(String path) {
        try (AssetFileDescriptor descriptor = context.getAssets().openFd(path)) {
            return new Sound(pool, pool.load(descriptor, 1));
        } catch (IOException e) {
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
        if (paused || suspended) {
            pool.autoPause();
        } else {
            pool.autoResume();
        }
    }
}
