/*
 * Opens the video of the article info given at construction, through the footer presenter's
 * activity, and logs a "click_video" event first.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.view.View;

import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.ErrorHelper;

/**
 * A tap on the video card at the foot of an article opens the video.
 */
class VideoClickListener implements View.OnClickListener {
    private final DetailFooterPresenter presenter;
    private final ArticleInfo info;

    VideoClickListener(DetailFooterPresenter presenter, ArticleInfo info) {
        this.presenter = presenter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // An empty video url ends the click at once, so nothing is logged and nothing is opened.
        if (StringUtils.isEmpty(info.videoUrl)) {
            return;
        }
        presenter.logEvent("click_video");
        ErrorHelper.openUrl(presenter.activity, info.videoUrl);
    }
}
