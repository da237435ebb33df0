package com.ellelin.mobile.utils;

import java.util.concurrent.Executor;

/**
 * An Executor for task listeners whose work must run on the rendering (GL) thread: each command
 * goes through a RenderingThreadRunner.
 */
public class RenderingThreadExecutor implements Executor {
    private final RenderingThreadRunner runner = new RenderingThreadRunner();

    @Override
    public void execute(Runnable command) {
        runner.run(command);
    }
}
