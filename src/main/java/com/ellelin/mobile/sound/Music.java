package com.ellelin.mobile.sound;

import android.media.MediaPlayer;

/**
 * A prepared music track. Native code holds it and reaches its members by name; the player
 * interrupts it while the game is paused or suspended.
 */
public class Music {
    private final MediaPlayer player;
    private boolean interrupted;

    public Music(MediaPlayer player) {
        this.player = player;
    }

    /**
     * Pauses the track if it is playing and remembers to start it again in restore.
     */
    public void interrupt() {
        if (player.isPlaying()) {
            player.pause();
            interrupted = true;
        }
    }

    public void restore() {
        if (interrupted) {
            interrupted = false;
            player.start();
        }
    }
}
