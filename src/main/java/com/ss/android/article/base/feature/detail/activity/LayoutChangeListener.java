package com.ss.android.article.base.feature.detail.activity;

import android.view.ViewTreeObserver;

/** After each layout of the comment list, keeps the scroll state of the comments in step. */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final DetailActivity activity;

    LayoutChangeListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.presenterState != null) {
            activity.syncCommentScroll(activity.presenterState);
        }
    }
}
