package com.ss.android.article.base.feature.feed.activity;

import com.ss.android.sdk.app.SessionListener;

/**
 * When the dislike dialog closes, a notice that was kept up while it was open hides again later.
 */
class DislikeSessionListener implements SessionListener {

    private final BaseArticleListFragment fragment;

    DislikeSessionListener(BaseArticleListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSessionEnd() {
        fragment.uiHandler.removeCallbacks(fragment.hideNotifyTask);
        fragment.uiHandler.postDelayed(fragment.hideNotifyTask, 5000L);
    }
}
