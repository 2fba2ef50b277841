package com.ss.android.article.base.feature.user.social;

import android.content.Context;
import android.os.Handler;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONObject;

/**
 * Sends the report of a user (with the update and comment it was made from) in the background;
 * the handler gets 1034 when the server took it, 1035 otherwise.
 */
public class ReportUserTask {
    static final String REPORT_USER_URL = Constants.url("/2/user/report/");

    private final Context context;
    private final Handler handler;
    private final int reason;
    private final String message;
    private final long userId;
    /** The update the user was reported from, or 0. */
    public long groupId;
    /** The comment the user was reported from, or 0. */
    public long commentId;

    public ReportUserTask(Context context, Handler handler, int reason, String message, long userId) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.handler = handler;
        this.reason = reason;
        this.message = message;
        this.userId = userId;
    }

    public void startTask() {
        final UrlBuilder builder = new UrlBuilder(REPORT_USER_URL);
        builder.addParam("user_id", userId);
        builder.addParam("reason", reason);
        builder.addParam("text", message != null ? message : "");
        if (groupId > 0) {
            builder.addParam("group_id", groupId);
        }
        if (commentId > 0) {
            builder.addParam("comment_id", commentId);
        }
        new Thread("ReportUserTask") {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    if (context == null || NetworkUtils.isNetworkAvailable(context)) {
                        String body = NetworkUtils.executePost(8192, REPORT_USER_URL, builder.getParams());
                        ok = "success".equals(new JSONObject(body).optString("message"));
                    }
                } catch (Exception e) {
                    ok = false;
                }
                if (handler != null) {
                    handler.sendEmptyMessage(ok ? 1034 : 1035);
                }
            }
        }.start();
    }
}
