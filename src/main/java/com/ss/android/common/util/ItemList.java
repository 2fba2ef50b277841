/*
 * Wraps an ArrayList so that only appending and iteration are exposed; items keep their insertion
 * order, and duplicates and nulls are kept.
 */
package com.ss.android.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A simple ordered list of items.
 */
public class ItemList<T> implements Iterable<T> {

    private final List<T> items = new ArrayList<T>();

    public void add(T item) {
        items.add(item);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
