/*
 * Passes each pull-to-refresh gesture on the feed's ListView to the fragment's refreshList; the
 * refresh view it receives is not used.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull on the feed list refreshes the feed.
 */
class ArticleRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    private final ArticleRecentFragment fragment;

    ArticleRefreshListener(ArticleRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.refreshList();
    }
}
