/*
 * Receives work to run; RenderingThreadRunner passes each queued or new Runnable to it.
 */
package com.ellelin.mobile.utils;

public interface Runner {
    void run(Runnable runnable);
}
