package com.ellelin.mobile.utils.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks off the calling thread, on a shared pool of background threads.
 */
public class AsyncExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public <T> Future<T> submit(AsyncTask<T> task) {
        return POOL.submit(task);
    }
}
