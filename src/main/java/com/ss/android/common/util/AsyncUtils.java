package com.ss.android.common.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so they run side by side.
 */
public final class AsyncUtils {

    private AsyncUtils() {
    }

    @SafeVarargs
    public static <P, G, R> AsyncTask<P, G, R> execute(AsyncTask<P, G, R> task, P... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
