/*
 * Only onScroll acts; scroll state changes are ignored.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.widget.AbsListView;

/**
 * Loads the next page of comments when the list is scrolled to its end.
 */
class CommentScrollListener implements AbsListView.OnScrollListener {
    private final CommentActivity activity;

    CommentScrollListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires on every scroll callback while the end is visible and findPendingTab returns 0 or
        // more. With 20 items and 10 visible from index 10, 10+10>=20 loads. An empty list never
        // loads.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && activity.findPendingTab() >= 0) {
            activity.loadMoreComments();
        }
    }
}
