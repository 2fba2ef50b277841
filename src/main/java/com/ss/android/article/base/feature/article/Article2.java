package com.ss.android.article.base.feature.article;

import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemType;

/**
 * An essay item (text with an optional large image) as its detail page shows it.
 */
public class Article2 extends ArticleItem {

    public String content;
    public ImageInfo largeImage;

    public Article2(long groupId) {
        super(ItemType.ESSAY, groupId, groupId, 0);
    }

    @Override
    public String getItemKey() {
        return Article.makeItemKey(groupId, itemId);
    }
}
