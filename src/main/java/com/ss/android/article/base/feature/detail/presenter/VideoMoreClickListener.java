/*
 * Expands the related videos of the footer: it sets the info's shown count to 0, hides the "more"
 * row, rebinds the presenter with the same info and then asks the container for a new layout.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.view.View;
import android.widget.LinearLayout;

import com.ss.android.article.base.feature.detail.model.ArticleInfo;

/**
 * "More" under the related videos of a video page: every related video is shown.
 */
class VideoMoreClickListener implements View.OnClickListener {
    private final DetailFooterPresenter presenter;
    private final ArticleInfo info;
    private final LinearLayout container;

    VideoMoreClickListener(DetailFooterPresenter presenter, ArticleInfo info, LinearLayout container) {
        this.presenter = presenter;
        this.info = info;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // The listener keeps the info it was built with, so the identity check makes a click count
        // only while the presenter still shows that same info.
        if (info == null || info != presenter.detailData) {
            return;
        }
        presenter.logEvent("click_more_related_video");
        info.relatedVideoShowCount = 0;
        presenter.videoMoreLayout.setVisibility(View.GONE);
        presenter.bindData(info);
        container.requestLayout();
    }
}
