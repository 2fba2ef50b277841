package com.ss.android.common.task;

/**
 * One job of an {@link AsyncLoader}: its key and parameters.
 */
public class TaskInfo<K, P, A, B> {

    public final K key;
    public final P param;
    public final A extra;
    public final B extra2;

    public TaskInfo(K key, P param, A extra, B extra2) {
        this.key = key;
        this.param = param;
        this.extra = extra;
        this.extra2 = extra2;
    }
}
