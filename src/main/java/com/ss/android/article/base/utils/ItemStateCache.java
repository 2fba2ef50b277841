package com.ss.android.article.base.utils;

import android.util.SparseArray;

/**
 * Remembers which item was at which list position, and whether it showed an image.
 */
public class ItemStateCache<T> {

    private final SparseArray<T> items = new SparseArray<>();
    private final SparseArray<Boolean> images = new SparseArray<>();

    public void put(int position, T item, boolean haveImage) {
        items.put(position, item);
        images.put(position, haveImage);
    }

    /** Whether this item was recorded at this position. */
    public boolean contains(int position, T item) {
        return item != null && items.get(position) == item;
    }
}
