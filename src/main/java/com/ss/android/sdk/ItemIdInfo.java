package com.ss.android.sdk;

/**
 * The ids that name the item of a report.
 */
public class ItemIdInfo {
    public final long groupId;
    public final long itemId;
    public final int aggrType;

    public ItemIdInfo(long groupId, long itemId, int aggrType) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.aggrType = aggrType;
    }
}
