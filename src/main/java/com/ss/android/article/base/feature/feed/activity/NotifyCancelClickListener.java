package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * The cancel area of the notice: a dislike notice (type 2) undoes the dislike, and the notice
 * closes in every case.
 */
class NotifyCancelClickListener implements View.OnClickListener {

    private final BaseArticleListFragment fragment;

    NotifyCancelClickListener(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int type = fragment.getNotifyTag();
        fragment.undoDislikeAction(type);
        fragment.hideNotifyView(type);
    }
}
