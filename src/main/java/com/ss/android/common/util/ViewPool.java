package com.ss.android.common.util;

import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of views to reuse. Views can be pooled as one kind ({@link #acquire()} /
 * {@link #release}) or by view type ({@link #obtain} / {@link #recycle}); each kind holds at
 * most the pool's size.
 */
public class ViewPool<T extends View> {

    private static final int DEFAULT_SIZE = 8;

    private final int maxPerType;
    private final List<T> views = new ArrayList<T>();
    private final SparseArray<List<T>> typedViews = new SparseArray<List<T>>();

    public ViewPool() {
        this(DEFAULT_SIZE);
    }

    public ViewPool(int maxPerType) {
        this.maxPerType = maxPerType;
    }

    /** A pooled view, or null when there is none. */
    public T acquire() {
        return views.isEmpty() ? null : views.remove(views.size() - 1);
    }

    /** Pools the view; it is dropped when the pool is full. */
    public void release(T view) {
        if (view != null && views.size() < maxPerType && !views.contains(view)) {
            views.add(view);
        }
    }

    /** A pooled view of the type, or null when there is none. */
    public T obtain(int type) {
        List<T> list = typedViews.get(type);
        return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
    }

    /** Pools the view under its type; it is dropped when that type is full. */
    public void recycle(int type, T view) {
        if (view == null) {
            return;
        }
        List<T> list = typedViews.get(type);
        if (list == null) {
            list = new ArrayList<T>();
            typedViews.put(type, list);
        }
        if (list.size() < maxPerType && !list.contains(view)) {
            list.add(view);
        }
    }
}
