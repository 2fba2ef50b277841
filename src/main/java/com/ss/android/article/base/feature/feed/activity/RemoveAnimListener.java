package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

import com.ss.android.article.base.ui.ItemCollapseAnimator;

/**
 * When the row of a disliked item has collapsed, the item leaves the list.
 */
class RemoveAnimListener implements ItemCollapseAnimator.CollapseListener {

    private final BaseArticleListFragment fragment;

    RemoveAnimListener(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCollapseEnd(View view) {
        if (fragment.feedAdapter != null) {
            fragment.feedAdapter.removeAnimator(view);
        }
        fragment.hasEmptyItems = fragment.hasDeletedItem();
        fragment.refreshItemList();
    }
}
