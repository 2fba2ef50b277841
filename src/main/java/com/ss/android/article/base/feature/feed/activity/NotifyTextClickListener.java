package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * A click on the notice text opens what the notice is about (a tip opens its url).
 */
class NotifyTextClickListener implements View.OnClickListener {

    private final BaseArticleListFragment fragment;

    NotifyTextClickListener(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int type = fragment.getNotifyTag();
        fragment.handleNotifyClick(type);
        fragment.hideNotifyView(type);
    }
}
