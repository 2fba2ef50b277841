package com.ss.android.sdk.app;

import com.ss.android.sdk.ArticleItem;

/**
 * Finds and updates the holders that show an item.
 */
public interface ItemHandler {
    ItemHolder findHolder(ArticleItem item);

    void onHolderUpdated(ArticleItem item, ItemHolder holder);
}
