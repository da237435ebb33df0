package com.ellelin.mobile.sound;

import android.media.SoundPool;

/**
 * A sound effect loaded into the player's SoundPool. Native code holds it and reaches its
 * members by name.
 */
public class Sound {
    private final SoundPool pool;
    private final int soundId;

    public Sound(SoundPool pool, int soundId) {
        this.pool = pool;
        this.soundId = soundId;
    }
}
