/*
 * Records through the fragment's app object that the pull-to-refresh guide was closed; with no app
 * object the click does nothing.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.view.View;

/**
 * Closing the pull-to-refresh guide: it is not offered again.
 */
class PullGuideCancelListener implements View.OnClickListener {

    private final ArticleRecentFragment fragment;

    PullGuideCancelListener(ArticleRecentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.app != null) {
            fragment.app.setPullGuideClosed(true);
        }
    }
}
