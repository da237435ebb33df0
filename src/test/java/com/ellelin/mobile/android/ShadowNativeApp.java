/*
 * A Robolectric shadow that replaces NativeApp's native methods. Each replacement records one text
 * line made of the method name and its arguments in declared order, some arguments left out.
 * record appends that line to CALLS and the current thread's name to THREADS at the same index.
 * Tests clear both with reset and read CALLS through the snapshot from calls(). reset, calls and
 * record synchronize on the class, because engine calls arrive on the GL thread while tests read
 * on their own thread.
 */
package com.ellelin.mobile.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what reaches the engine through NativeApp's native methods, one line per call, with the
 * name of the thread it came on kept apart.
 */
@Implements(NativeApp.class)
public class ShadowNativeApp {
    /**
     * Static, so entries outlive a test unless reset is called.
     */
    public static final List<String> CALLS = new ArrayList<>();
    public static final List<String> THREADS = new ArrayList<>();
    /**
     * When set, each recorded line is also printed to standard output.
     */
    public static boolean print;

    public static synchronized void reset() {
        CALLS.clear();
        THREADS.clear();
    }

    public static synchronized List<String> calls() {
        // Returns a copy, so callers can iterate over it or edit it without holding the lock while
        // the GL thread keeps recording.
        return new ArrayList<>(CALLS);
    }

    private static synchronized void record(String call) {
        CALLS.add(call);
        THREADS.add(Thread.currentThread().getName());
        if (print) {
            System.out.println("  engine <- " + call);
        }
    }

    @Implementation protected static void onInit() { record("onInit"); }
    @Implementation protected static void onStart() { record("onStart"); }
    @Implementation protected static void onStop() { record("onStop"); }
    @Implementation protected static void onPause() { record("onPause"); }
    @Implementation protected static void onUnpause() { record("onUnpause"); }
    @Implementation protected static void onSuspend() { record("onSuspend"); }
    @Implementation protected static void onResume() { record("onResume"); }
    @Implementation protected static void onUpdate() { record("onUpdate"); }
    @Implementation protected static void onDraw() { record("onDraw"); }
    @Implementation protected static void callPerformGc() { record("callPerformGc"); }
    @Implementation protected static void onLowMemory() { record("onLowMemory"); }

    @Implementation
    protected static void onCanvasCreated(int width, int height, int densityDpi, float density) {
        record("onCanvasCreated " + width + "x" + height + " " + densityDpi + " " + density);
    }

    @Implementation
    protected static void onCanvasSizeChanged(int width, int height) {
        record("onCanvasSizeChanged " + width + "x" + height);
    }

    @Implementation
    protected static void setupMotion(int id, int delay, int deviceDelta, int flags, long flatId) {
        // flatId is not recorded.
        record("setupMotion " + id + " " + delay + " " + deviceDelta + " " + flags);
    }

    @Implementation
    protected static void addMotion(int id, int x, int y) {
        record("addMotion " + id + " " + x + " " + y);
    }

    @Implementation protected static void fireMotion() { record("fireMotion"); }

    @Implementation
    protected static void onAccelerate(float x, float y, float z) {
        record("onAccelerate " + x + " " + y + " " + z);
    }

    @Implementation
    protected static void onRotate(float azimuth, float pitch, float roll) {
        record("onRotate " + azimuth + " " + pitch + " " + roll);
    }

    @Implementation
    protected static void onNetworkStateChanged(boolean active) {
        record("onNetworkStateChanged " + active);
    }

    @Implementation
    protected static void onInputListenerTextChanged(String text) {
        record("onInputListenerTextChanged " + text);
    }

    @Implementation
    protected static void onInputListenerFinished(String text) {
        record("onInputListenerFinished " + text);
    }

    @Implementation
    protected static void onResponse(int statusCode, byte[] result, String statusMessage, String type, int handler) {
        // The body is decoded with the platform default charset. statusMessage is left out of the
        // line.
        record("onResponse " + statusCode + " " + new String(result) + " " + type + " " + handler);
    }

    @Implementation
    protected static void onResponseFailed(int type, String errorDescription, int errorCode, int handler) {
        // errorDescription is left out, so the line holds the type, the error code and the
        // handler.
        record("onResponseFailed " + type + " " + errorCode + " " + handler);
    }
}
