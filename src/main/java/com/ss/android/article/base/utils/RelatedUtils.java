package com.ss.android.article.base.utils;

/**
 * Ids of the related lists.
 */
public class RelatedUtils {

    /** The id of an item for the related lists: "groupId_itemId". */
    public static String createItemId(long groupId, long itemId) {
        return groupId + "_" + itemId;
    }
}
