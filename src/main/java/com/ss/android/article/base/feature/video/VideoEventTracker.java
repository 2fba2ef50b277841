package com.ss.android.article.base.feature.video;

import android.content.Context;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.common.event.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the player's user events (play, pause, fullscreen, drag, ...) for the current video.
 */
class VideoEventTracker {
    private final Context context;
    private String category = "video";
    private long groupId;
    private long itemId;
    private int aggrType;
    private long adId;

    VideoEventTracker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The events that follow are sent under category for this article and ad. */
    void setData(String category, Article article, long adId) {
        this.category = category;
        this.adId = adId;
        groupId = article != null ? article.groupId : 0;
        itemId = article != null ? article.itemId : 0;
        aggrType = article != null ? article.aggrType : 0;
    }

    void onEvent(String label) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("item_id", itemId);
            extra.put("aggr_type", aggrType);
        } catch (JSONException e) {
            // values are plain numbers
        }
        EventLogger.onEventWithExtra(context, category, label, groupId, adId, extra);
    }
}
