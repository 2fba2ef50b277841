/*
 * Each scroll change of the detail container re-syncs the comments through syncCommentScroll,
 * using the holder given at construction rather than the page's presenterState field; the scroll
 * offsets themselves are ignored.
 */
package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.article.base.feature.detail.presenter.ArticleDetailHolder;
import com.ss.android.article.base.ui.DetailScrollView;

/** Scrolls of the detail container: the comments follow. */
class ScrollChangedListener implements DetailScrollView.OnChangedListener {
    private final DetailActivity activity;
    private final ArticleDetailHolder state;

    ScrollChangedListener(DetailActivity activity, ArticleDetailHolder state) {
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onScrollChanged(int scrollY, int oldScrollY) {
        activity.syncCommentScroll(state);
    }
}
