package com.ss.android.article.base.feature.detail.presenter;

import android.view.View;

/**
 * A tap on the picture ad at the foot of an article: the ad opens or downloads its target.
 */
class ImageAdClickListener implements View.OnClickListener {
    private final DetailFooterPresenter presenter;

    ImageAdClickListener(DetailFooterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (presenter.detailData != null && presenter.detailData.imageAd != null) {
            presenter.logEvent("click_image_ad");
            presenter.trackAdClick(presenter.activity, presenter.detailData.imageAd);
        }
    }
}
