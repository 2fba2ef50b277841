/*
 * On each scroll of the comment list, re-syncs the comment scroll state through syncCommentScroll,
 * as the layout listener does; scroll-state changes are ignored.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.widget.AbsListView;

/** Scrolls of the comment list: the page tracks what comes into view. */
class ListScrollListener implements AbsListView.OnScrollListener {
    private final DetailActivity activity;

    ListScrollListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Does nothing while the page has no presenter state yet.
        if (activity.presenterState != null) {
            activity.syncCommentScroll(activity.presenterState);
        }
    }
}
