package com.ss.android.article.base.feature.feed.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A click on a feed row opens its item; list header rows are not items.
 */
class FeedItemClickListener implements AdapterView.OnItemClickListener {

    private final BaseArticleListFragment fragment;

    FeedItemClickListener(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headers = fragment.listView != null ? fragment.listView.getHeaderViewsCount() : 0;
        int itemPosition = position - headers;
        if (itemPosition >= 0) {
            fragment.onItemClick(itemPosition, view, Boolean.FALSE);
        }
    }
}
