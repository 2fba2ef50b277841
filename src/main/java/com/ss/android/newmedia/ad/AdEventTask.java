/*
 * Builds and sends one ad event to the event log. The constructors capture the ad id, group,
 * promoter and label, and send() assembles an extra JSON object from them. The Article constructor
 * reduces the article to its group id, using -1 when the article is null.
 */
package com.ss.android.newmedia.ad;

import android.content.Context;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.common.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports one event of an ad (show, click, taobao_nodata...) with its group and promoter to the
 * app log.
 */
public class AdEventTask {
    private final Context context;
    private final long adId;
    private final long groupId;
    private final String promoter;
    private final String label;

    public AdEventTask(Context context, long adId, long groupId, String promoter, String label) {
        // Keeps the application context rather than the caller's; with a null context, send()
        // returns without logging.
        this.context = context != null ? context.getApplicationContext() : null;
        this.adId = adId;
        this.groupId = groupId;
        this.promoter = promoter;
        this.label = label;
    }

    public AdEventTask(Context context, long adId, Article article, String promoter, String label) {
        this(context, adId, article != null ? article.groupId : -1L, promoter, label);
    }

    public void send() {
        if (context == null) {
            return;
        }
        JSONObject extra = new JSONObject();
        try {
            // Group ids of 0 or below, such as the -1 for a missing article, are left out of the
            // extra.
            if (groupId > 0) {
                extra.put("group_id", groupId);
            }
            if (promoter != null && promoter.length() > 0) {
                extra.put("promoter_id", promoter);
            }
        } catch (JSONException ignored) {
            // nothing to add
        }
        EventLogger.onEvent(context, "ad_event", label, adId, 0L, extra);
    }
}
