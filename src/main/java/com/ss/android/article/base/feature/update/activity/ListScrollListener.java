package com.ss.android.article.base.feature.update.activity;

import android.widget.AbsListView;

/**
 * Loads the next page of the updates list when its last rows come into view.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {
    private final BaseUpdateFragment fragment;
    /** The rows seen at the last call; a layout that shows the same rows asks for nothing again. */
    private int lastEnd = -1;
    private int lastTotal = -1;

    public ListScrollListener(BaseUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == lastEnd && totalItemCount == lastTotal) {
            return;
        }
        lastEnd = firstVisibleItem + visibleItemCount;
        lastTotal = totalItemCount;
        if (totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            fragment.tryLoadMore();
        }
    }
}
