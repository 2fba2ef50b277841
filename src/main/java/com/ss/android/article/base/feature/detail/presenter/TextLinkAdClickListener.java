package com.ss.android.article.base.feature.detail.presenter;

import android.view.View;

/**
 * A tap on the text-link ad at the foot of an article: the ad opens or downloads its target.
 */
class TextLinkAdClickListener implements View.OnClickListener {
    private final DetailFooterPresenter presenter;

    TextLinkAdClickListener(DetailFooterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (presenter.detailData != null && presenter.detailData.textLinkAd != null) {
            presenter.logEvent("click_textlink_ad");
            presenter.trackAdClick(presenter.activity, presenter.detailData.textLinkAd);
        }
    }
}
