package com.ss.android.sdk;

/**
 * Identifies an item by group id, item id and aggregation type.
 */
public class ItemKey {
    public final long groupId;
    public final long itemId;
    public final int aggrType;

    public ItemKey(long groupId, long itemId, int aggrType) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.aggrType = aggrType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemKey)) {
            return false;
        }
        ItemKey other = (ItemKey) o;
        return groupId == other.groupId && itemId == other.itemId && aggrType == other.aggrType;
    }

    @Override
    public int hashCode() {
        return (int) (groupId ^ (groupId >>> 32)) * 31 + (int) (itemId ^ (itemId >>> 32)) + aggrType;
    }
}
