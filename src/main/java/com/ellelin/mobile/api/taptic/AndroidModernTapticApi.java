/*
 * Plays each haptic pattern as a VibrationEffect whose amplitudes, 1 to 255, set its strength, so
 * light, medium and heavy differ in force as well as length. oneShot and waveform wrap the two
 * effect kinds, and every pattern calls one of them once.
 */
package com.ellelin.mobile.api.taptic;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Backend for API 26 and up: each pattern is a VibrationEffect with its own strength.
 */
@TargetApi(Build.VERSION_CODES.O)
class AndroidModernTapticApi implements TapticApiProtocol {
    private final Vibrator vibrator;

    AndroidModernTapticApi(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    private void oneShot(long millis, int amplitude) {
        vibrator.vibrate(VibrationEffect.createOneShot(millis, amplitude));
    }

    /**
     * timings and amplitudes must be the same length; an amplitude of 0 is a pause, and repeat -1
     * plays the waveform once.
     */
    private void waveform(long[] timings, int[] amplitudes) {
        vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
    }

    @Override
    public void error() {
        waveform(new long[]{0, 40, 60, 40, 60, 40}, new int[]{0, 255, 0, 255, 0, 255});
    }

    @Override
    public void heavy() {
        oneShot(30, 255);
    }

    @Override
    public void light() {
        oneShot(10, 60);
    }

    @Override
    public void medium() {
        oneShot(20, 140);
    }

    @Override
    public void selection() {
        oneShot(5, 40);
    }

    @Override
    public void success() {
        waveform(new long[]{0, 20, 60, 30}, new int[]{0, 140, 0, 255});
    }

    @Override
    public void warning() {
        waveform(new long[]{0, 30, 80, 20}, new int[]{0, 255, 0, 140});
    }
}
