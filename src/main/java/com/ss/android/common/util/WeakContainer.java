package com.ss.android.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Holds objects weakly: an object leaves the container when nothing else holds it.
 */
public class WeakContainer<T> implements Iterable<T> {

    private final WeakHashMap<T, Boolean> map = new WeakHashMap<T, Boolean>();

    public void add(T item) {
        if (item != null) {
            map.put(item, Boolean.TRUE);
        }
    }

    @Override
    public Iterator<T> iterator() {
        List<T> copy = new ArrayList<T>(map.keySet());
        copy.remove(null);
        return copy.iterator();
    }
}
