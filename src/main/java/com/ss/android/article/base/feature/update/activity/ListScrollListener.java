package com.ss.android.article.base.feature.update.activity;

import android.widget.AbsListView;

/**
 * Loads the next page of the updates list when its last rows come into view.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {
    private final BaseUpdateFragment fragment;

    public ListScrollListener(BaseUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            fragment.tryLoadMore();
        }
    }
}
