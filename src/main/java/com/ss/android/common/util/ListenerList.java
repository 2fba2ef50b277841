package com.ss.android.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of listeners, each at most once. Iterating walks a copy, so listeners may add or
 * remove themselves while being told.
 */
public class ListenerList<T> implements Iterable<T> {

    private final List<T> items = new ArrayList<T>();

    public synchronized void add(T listener) {
        if (listener != null && !items.contains(listener)) {
            items.add(listener);
        }
    }

    public synchronized void remove(T listener) {
        items.remove(listener);
    }

    public synchronized boolean contains(T listener) {
        return items.contains(listener);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return new ArrayList<T>(items).iterator();
    }
}
