package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * Actions on a feed row whose view carries its position as tag: the row's item is opened.
 */
class ArticleItemActionListener implements View.OnClickListener {

    private final ArticleRecentFragment fragment;

    ArticleItemActionListener(ArticleRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            fragment.onItemClick((Integer) tag, v, Boolean.FALSE);
        }
    }
}
