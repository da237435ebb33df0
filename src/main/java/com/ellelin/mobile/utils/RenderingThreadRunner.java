package com.ellelin.mobile.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands work to the rendering (GL) thread through the Runner given to init. Work handed over
 * before the first init is kept and passed on, in order, when init runs.
 */
public class RenderingThreadRunner {
    private static final List<Runnable> PENDING = new ArrayList<>();
    private static Runner runner;

    public static void init(Runner runner) {
        synchronized (PENDING) {
            RenderingThreadRunner.runner = runner;
            for (Runnable runnable : PENDING) {
                runner.run(runnable);
            }
            PENDING.clear();
        }
    }

    public void run(Runnable runnable) {
        synchronized (PENDING) {
            if (runner == null) {
                PENDING.add(runnable);
                return;
            }
        }
        runner.run(runnable);
    }
}
