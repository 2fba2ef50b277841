package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * "Got it" on the pull-to-refresh guide: the guide is not shown again.
 */
class PullGuideConfirmListener implements View.OnClickListener {

    private final ArticleRecentFragment fragment;

    PullGuideConfirmListener(ArticleRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.app != null) {
            fragment.app.setPullGuideShown(true);
        }
    }
}
