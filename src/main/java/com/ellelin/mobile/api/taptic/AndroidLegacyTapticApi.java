/*
 * Plays each haptic pattern with the deprecated Vibrator calls, grading one-shot buzzes by length
 * alone, from 5 ms for selection to 30 ms for heavy.
 */
package com.ellelin.mobile.api.taptic;

import android.os.Vibrator;

/**
 * Backend below API 26: the vibrator has no strength control, so patterns differ in length only.
 */
@SuppressWarnings("deprecation")
class AndroidLegacyTapticApi implements TapticApiProtocol {
    private final Vibrator vibrator;

    AndroidLegacyTapticApi(Vibrator vibrator) {
        this.vibrator = vibrator;
    }

    @Override
    public void error() {
        // Off and on durations in ms, starting with no wait; repeat -1 plays the pattern once.
        vibrator.vibrate(new long[]{0, 40, 60, 40, 60, 40}, -1);
    }

    @Override
    public void heavy() {
        vibrator.vibrate(30);
    }

    @Override
    public void light() {
        vibrator.vibrate(10);
    }

    @Override
    public void medium() {
        vibrator.vibrate(20);
    }

    @Override
    public void selection() {
        vibrator.vibrate(5);
    }

    @Override
    public void success() {
        vibrator.vibrate(new long[]{0, 20, 60, 30}, -1);
    }

    @Override
    public void warning() {
        vibrator.vibrate(new long[]{0, 30, 80, 20}, -1);
    }
}
