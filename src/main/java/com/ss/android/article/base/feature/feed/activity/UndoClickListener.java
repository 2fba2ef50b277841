/*
 * Undoes the dislike for the notice's current tag, then hides the notice, passing 0 as the type.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * Undoes the last dislike shown in the notice.
 */
class UndoClickListener implements View.OnClickListener {

    private final BaseArticleListFragment fragment;

    UndoClickListener(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.undoDislikeAction(fragment.getNotifyTag());
        fragment.hideNotifyView(0);
    }
}
