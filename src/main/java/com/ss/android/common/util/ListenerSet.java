package com.ss.android.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set of listeners in the order they were added. Iterating walks a copy, so listeners may add
 * or remove themselves while being told.
 */
public class ListenerSet<T> implements Iterable<T> {

    private final Set<T> items = new LinkedHashSet<T>();

    public synchronized void add(T listener) {
        if (listener != null) {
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
