package com.ss.android.article.base.ui;

import android.widget.AbsListView;

/**
 * Marks the list as dragged while it rests at its top, so a further pull down dismisses it.
 */
public class DragScrollListener implements AbsListView.OnScrollListener {

    private final DragDismissListView listView;

    public DragScrollListener(DragDismissListView listView) {
        this.listView = listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        listView.dragged = listView.getChildCount() > 0 && listView.isAtTop();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        listView.dragged = visibleItemCount > 0 && listView.isAtTop();
    }
}
