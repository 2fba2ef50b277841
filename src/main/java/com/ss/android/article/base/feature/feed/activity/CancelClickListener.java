package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * Closes the notice at the top of the feed.
 */
class CancelClickListener implements View.OnClickListener {

    private final BaseArticleListFragment fragment;

    CancelClickListener(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.hideNotifyView(fragment.getNotifyTag());
    }
}
