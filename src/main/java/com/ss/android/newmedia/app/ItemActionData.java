package com.ss.android.newmedia.app;

import com.ss.android.sdk.ItemKey;

/**
 * One user action on a feed item (e.g. "dislike") to be reported: the item, its cell type, the
 * time and an extra JSON string.
 */
public class ItemActionData {
    public final String action;
    public final ItemKey itemKey;
    public final int cellType;
    public final long time;
    public final String extra;

    public ItemActionData(String action, ItemKey itemKey, int cellType, long time, String extra) {
        this.action = action;
        this.itemKey = itemKey;
        this.cellType = cellType;
        this.time = time;
        this.extra = extra;
    }
}
