package com.ss.android.common.task;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads things in the background, one job per key: the proxy does the work off the main
 * thread and gets the result on it. At most maxPending jobs wait (the oldest is dropped) and
 * maxRunning run at once; a key already waiting or running is not queued again. While stopped
 * no job starts and results are dropped; {@link #resume()} starts the waiting jobs again.
 */
public class AsyncLoader<K, P, A, B, R> {

    /** The work of a job and its result. */
    public interface LoaderProxy<K, P, A, B, R> {
        R doInBackground(K key, P param, A extra, B extra2);

        void onLoaded(K key, P param, A extra, B extra2, R result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int maxPending;
    private final int maxRunning;
    private final LoaderProxy<K, P, A, B, R> proxy;
    private final ArrayDeque<TaskInfo<K, P, A, B>> pending = new ArrayDeque<TaskInfo<K, P, A, B>>();
    private final Set<K> keys = new HashSet<K>();
    private int running;
    private boolean stopped;

    public AsyncLoader(int maxPending, int maxRunning, LoaderProxy<K, P, A, B, R> proxy) {
        this.maxPending = Math.max(1, maxPending);
        this.maxRunning = Math.max(1, maxRunning);
        this.proxy = proxy;
    }

    /** Queues the job of the key, unless that key is already waiting or running. */
    public void loadData(K key, P param, A extra, B extra2) {
        enqueue(new TaskInfo<K, P, A, B>(key, param, extra, extra2));
        startNext();
    }

    /** Queues the jobs in order. */
    public void loadDataList(List<TaskInfo<K, P, A, B>> tasks) {
        if (tasks == null) {
            return;
        }
        for (TaskInfo<K, P, A, B> task : tasks) {
            if (task != null) {
                enqueue(task);
            }
        }
        startNext();
    }

    /** True while the key's job waits or runs. */
    public boolean isLoading(K key) {
        return keys.contains(key);
    }

    /** Starts no more jobs and drops the results of running ones. */
    public void stop() {
        stopped = true;
    }

    /** Starts the waiting jobs again. */
    public void resume() {
        stopped = false;
        startNext();
    }

    private void enqueue(TaskInfo<K, P, A, B> task) {
        if (keys.contains(task.key)) {
            return;
        }
        keys.add(task.key);
        pending.addLast(task);
        while (pending.size() > maxPending) {
            keys.remove(pending.removeFirst().key);
        }
    }

    private void startNext() {
        while (!stopped && running < maxRunning && !pending.isEmpty()) {
            final TaskInfo<K, P, A, B> task = pending.removeFirst();
            running++;
            new Thread("AsyncLoader") {
                @Override
                public void run() {
                    R result = null;
                    try {
                        result = proxy.doInBackground(task.key, task.param, task.extra, task.extra2);
                    } catch (RuntimeException e) {
                        result = null;
                    }
                    final R loaded = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onDone(task, loaded);
                        }
                    });
                }
            }.start();
        }
    }

    private void onDone(TaskInfo<K, P, A, B> task, R result) {
        running--;
        keys.remove(task.key);
        if (!stopped) {
            proxy.onLoaded(task.key, task.param, task.extra, task.extra2, result);
        }
        startNext();
    }
}
