package com.ss.android.newmedia.app;

/**
 * An item that {@link com.ss.android.newmedia.ListMerger} can merge: it has a key for
 * duplicate detection and may be a group item.
 */
public interface Mergeable {
    /** The key used to drop duplicates; empty when the item has none. */
    String getKey();

    /** Whether this item is a group item (kept apart from plain items when merging). */
    boolean isGroupItem();
}
