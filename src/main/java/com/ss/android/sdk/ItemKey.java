package com.ss.android.sdk;

/**
 * Identifies an item by group id, item id and aggregation type.
 */
public class ItemKey {
    public long groupId;
    public long itemId;
    public int aggrType;

    public ItemKey(long groupId, long itemId, int aggrType) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.aggrType = aggrType;
    }
}
