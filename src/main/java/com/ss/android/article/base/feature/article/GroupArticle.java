package com.ss.android.article.base.feature.article;

import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemType;

/**
 * A group item of the feed (cell type 3) that the user can dislike as a whole.
 */
public class GroupArticle extends ArticleItem {

    public GroupArticle(long groupId) {
        super(ItemType.ESSAY, groupId, groupId, 0);
    }

    @Override
    public String getItemKey() {
        return Article.makeItemKey(groupId, itemId);
    }
}
