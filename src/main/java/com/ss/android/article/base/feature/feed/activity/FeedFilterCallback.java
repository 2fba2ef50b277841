package com.ss.android.article.base.feature.feed.activity;

/**
 * Applies the dislike confirmed in the dislike dialog, with the undo notice.
 */
class FeedFilterCallback implements DislikeDialogCallbacks.FilterCallback {

    private final BaseArticleListFragment fragment;

    FeedFilterCallback(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFilterConfirmed() {
        fragment.applyDislike(true);
    }
}
