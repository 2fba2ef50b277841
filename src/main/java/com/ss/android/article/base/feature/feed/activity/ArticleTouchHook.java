package com.ss.android.article.base.feature.feed.activity;

import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Watches the touches of the pull-to-refresh list: when a pull ends, the pull header ad reports
 * how far it was shown. The touch is never consumed.
 */
class ArticleTouchHook implements PullToRefreshBase.h {

    private final ArticleRecentFragment fragment;

    ArticleTouchHook(ArticleRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            fragment.updateAdProgress();
        }
        return false;
    }
}
