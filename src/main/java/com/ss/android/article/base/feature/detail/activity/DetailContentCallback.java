package com.ss.android.article.base.feature.detail.activity;

import com.ss.android.article.base.feature.detail.presenter.ContentLoader;

/**
 * The whole content of the article arrived: the page sends it out by mail, as the user asked.
 */
class DetailContentCallback implements ContentLoader.Callback {
    private final DetailActivity activity;

    DetailContentCallback(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContentLoaded(long groupId, String content) {
        activity.exportContent(groupId, content);
    }
}
