package com.ss.android.article.base.feature.share;

import android.content.Context;

import com.ss.android.article.base.app.ArticleAppData;

import org.json.JSONObject;

/**
 * Which share targets the server allows (Alipay friends and Alipay moments), from the app's
 * server settings.
 */
public class ShareConfig {

    private final JSONObject settings;

    public ShareConfig(Context context) {
        JSONObject json;
        try {
            json = new JSONObject(ArticleAppData.getInstance().getSettingsJson());
        } catch (Exception e) {
            json = new JSONObject();
        }
        settings = json;
    }

    /** Whether sharing to Alipay is on; def when the server did not say. */
    public boolean isAlipayEnabled(boolean def) {
        return settings.optInt("alipay_share_enable", def ? 1 : 0) > 0;
    }

    /** Whether sharing to Alipay moments is on (off unless the server says so). */
    public boolean isAlishqEnabled() {
        return settings.optInt("alishq_share_enable", 0) > 0;
    }
}
