package com.ellelin.mobile.api.taptic;

/**
 * Haptic patterns the game asks for. Implemented by AndroidTapticApi and its two backends, and
 * reached from native code by handle through AndroidTapticApiProtocol.
 */
public interface TapticApiProtocol {
    void error();

    void heavy();

    void light();

    void medium();

    void selection();

    void success();

    void warning();
}
