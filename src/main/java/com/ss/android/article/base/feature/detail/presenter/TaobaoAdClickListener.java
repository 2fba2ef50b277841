package com.ss.android.article.base.feature.detail.presenter;

import android.view.View;

import com.ss.android.article.base.feature.detail.model.TaobaoAd;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.ad.TaoBaoAdManager;

import org.json.JSONObject;

/**
 * A tap on the Taobao ad at the foot of an article: Taobao's page of the ad opens and the click is
 * reported.
 */
class TaobaoAdClickListener implements View.OnClickListener {
    private final DetailFooterPresenter presenter;
    private final String taobaoData;
    private final String adPosition;
    private final TaobaoAd ad;
    private final JSONObject extra;

    TaobaoAdClickListener(DetailFooterPresenter presenter, String taobaoData, String adPosition, TaobaoAd ad,
            JSONObject extra) {
        this.presenter = presenter;
        this.taobaoData = taobaoData;
        this.adPosition = adPosition;
        this.ad = ad;
        this.extra = extra;
    }

    @Override
    public void onClick(View v) {
        EventLogger.onEvent(presenter.activity, "detail_ad", "click", ad.id, ad.extValue, extra);
        TaoBaoAdManager.getInstance().onAdClick(presenter.activity, taobaoData, adPosition);
    }
}
