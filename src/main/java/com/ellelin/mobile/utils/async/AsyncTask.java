/*
 * A Callable whose call throws no checked exception, so AsyncExecutor.submit accepts it.
 */
package com.ellelin.mobile.utils.async;

import java.util.concurrent.Callable;

public interface AsyncTask<T> extends Callable<T> {
    @Override
    T call();
}
