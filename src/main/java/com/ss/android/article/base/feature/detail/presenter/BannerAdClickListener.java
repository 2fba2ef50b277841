package com.ss.android.article.base.feature.detail.presenter;

import android.view.View;

/**
 * A tap on the banner ad at the foot of an article: the ad opens or downloads its target.
 */
class BannerAdClickListener implements View.OnClickListener {
    private final DetailFooterPresenter presenter;

    BannerAdClickListener(DetailFooterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (presenter.detailData != null && presenter.detailData.bannerAd != null) {
            presenter.logEvent("click_banner_ad");
            presenter.trackAdClick(presenter.activity, presenter.detailData.bannerAd);
        }
    }
}
