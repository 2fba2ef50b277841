package com.ss.android.article.base.feature.share;

import android.app.Activity;

/**
 * The share actions of the feed's rows; the shares are reported with the feed's category.
 */
public class FeedShareHelper extends ShareDispatcher {

    public FeedShareHelper(Activity activity, Object actionHelper, Object authHelper, Object presenter, int source) {
        super(activity, actionHelper, authHelper, presenter, source);
    }

    public void setCategoryName(String categoryName) {
        setCategory(categoryName);
    }
}
