/*
 * Collects the report's fields into a UrlBuilder when constructed, and startTask posts them from a
 * new thread and reads the "message" field of the JSON answer. Only the result reaches the caller,
 * as an empty message on the given handler.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.sdk.ItemIdInfo;

import org.json.JSONObject;

/**
 * Sends the report of an item (article, essay or video) in the background: the reason chosen,
 * the user's text, the item's ids, the report key, the ad and the video. The handler gets
 * {@link #MSG_REPORT_OK} when the server took it, {@link #MSG_REPORT_FAILED} otherwise.
 */
public class ReportTask {
    static final String REPORT_URL = Constants.url("/2/data/report/");
    public static final int MSG_REPORT_OK = 1034;
    public static final int MSG_REPORT_FAILED = 1035;

    private final Context context;
    private final Handler handler;
    private final UrlBuilder builder = new UrlBuilder(REPORT_URL);

    public ReportTask(Context context, Handler handler, int reason, String message, ItemIdInfo item,
                      String reportKey, long adId, String videoId) {
        // A null context is allowed and only skips the network check; the item must not be null,
        // as its ids are read here.
        this.context = context != null ? context.getApplicationContext() : null;
        this.handler = handler;
        builder.addParam("reason", reason);
        builder.addParam("text", message != null ? message : "");
        builder.addParam("group_id", item.groupId);
        builder.addParam("item_id", item.itemId);
        builder.addParam("aggr_type", item.aggrType);
        // Optional fields are added only when given: a report key or video id that is not null,
        // and an ad id above zero.
        if (reportKey != null) {
            builder.addParam("report_key", reportKey);
        }
        if (adId > 0) {
            builder.addParam("ad_id", adId);
        }
        if (videoId != null) {
            builder.addParam("video_id", videoId);
        }
    }

    public void startTask() {
        new Thread("ReportTask") {
            @Override
            public void run() {
                boolean ok;
                try {
                    // Success needs a network (when a context is known) and an answer whose
                    // message is exactly "success"; an exception from the post or from parsing
                    // counts as failure.
                    ok = (context == null || NetworkUtils.isNetworkAvailable(context))
                            && "success".equals(new JSONObject(NetworkUtils.executePost(8192, REPORT_URL,
                            builder.getParams())).optString("message"));
                } catch (Exception e) {
                    ok = false;
                }
                // With no handler the report is still sent, but its result is not passed on.
                if (handler != null) {
                    handler.sendEmptyMessage(ok ? MSG_REPORT_OK : MSG_REPORT_FAILED);
                }
            }
        }.start();
    }
}
