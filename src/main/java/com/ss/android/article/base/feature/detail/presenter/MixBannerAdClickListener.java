package com.ss.android.article.base.feature.detail.presenter;

import android.view.View;

/**
 * A tap on the mixed banner ad at the foot of an article: the ad opens or downloads its target.
 */
class MixBannerAdClickListener implements View.OnClickListener {
    private final DetailFooterPresenter presenter;

    MixBannerAdClickListener(DetailFooterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (presenter.detailData != null && presenter.detailData.mixBannerAd != null) {
            presenter.logEvent("click_mixed_ad");
            presenter.trackAdClick(presenter.activity, presenter.detailData.mixBannerAd);
        }
    }
}
