package com.ss.android.article.base.feature.detail.presenter;

import com.ss.android.sdk.ArticleItem;

/**
 * The page a DetailPresenter works for: the item it shows, and the list rows above its comments.
 */
public interface DetailPresenterCallback {

    ArticleItem getCurrentItem();

    /** The item id of the shown item; 0 when there is none. */
    default long getCurrentItemId() {
        ArticleItem item = getCurrentItem();
        return item != null ? item.getItemId() : 0L;
    }

    /** The rows the page puts above its comments; none by default. */
    default int getExtraHeaderCount() {
        return 0;
    }
}
