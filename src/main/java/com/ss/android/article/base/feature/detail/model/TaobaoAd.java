package com.ss.android.article.base.feature.detail.model;

import com.ss.android.newmedia.ad.BaseAd;

import org.json.JSONObject;

/**
 * A Taobao ad slot at the foot of an article; its content comes from TaoBaoAdManager.
 */
public class TaobaoAd extends BaseAd {
    /** The slot id; empty means the default slot. */
    public String adPositionId;
    /** Sent as the value of the ad's events. */
    public long extValue;

    public boolean isValid() {
        return id > 0;
    }

    public static TaobaoAd parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        TaobaoAd ad = new TaobaoAd();
        ad.id = json.optLong("id");
        ad.adPositionId = json.optString("ad_position_id");
        ad.extValue = json.optLong("ext_value");
        ad.logExtra = json.optString("log_extra");
        return ad;
    }
}
