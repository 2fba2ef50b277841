package com.ss.android.article.base.feature.pgc;

import android.content.Context;
import android.os.Handler;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reposts a media entry or an article (with a comment) to a platform on a worker thread. The
 * handler gets message 10 when the API answered "success", else 11.
 */
public class RepostTask extends Thread {

    public static final int MSG_OK = 10;
    public static final int MSG_FAIL = 11;

    static final String REPOST_URL = Constants.url("/2/data/repost/");

    private final Context context;
    private final Handler handler;
    private final List<RequestParam> params = new ArrayList<>();

    /** Reposts the media entry mediaId with the text to the platform the user chose. */
    public RepostTask(Context context, Handler handler, String platform, long mediaId, String text) {
        super("repost");
        this.context = context.getApplicationContext();
        this.handler = handler;
        params.add(new RequestParam("platform", platform));
        params.add(new RequestParam("media_id", String.valueOf(mediaId)));
        params.add(new RequestParam("text", text == null ? "" : text));
    }

    /**
     * Reposts an article with a quote; platform null means the app's own feed. source tells where
     * the repost starts, fromComment whether a comment goes with it.
     */
    public RepostTask(Context context, Handler handler, String platform, String text, Article article,
            long adId, String source, boolean fromComment, int aggrType, long itemId) {
        super("repost");
        this.context = context.getApplicationContext();
        this.handler = handler;
        if (platform != null) {
            params.add(new RequestParam("platform", platform));
        }
        params.add(new RequestParam("text", text == null ? "" : text));
        if (article != null) {
            params.add(new RequestParam("group_id", String.valueOf(article.groupId)));
            params.add(new RequestParam("item_id", String.valueOf(itemId > 0 ? itemId : article.itemId)));
            params.add(new RequestParam("aggr_type", String.valueOf(aggrType > 0 ? aggrType : article.aggrType)));
        }
        if (adId > 0) {
            params.add(new RequestParam("ad_id", String.valueOf(adId)));
        }
        params.add(new RequestParam("source", source == null ? "" : source));
        params.add(new RequestParam("from_comment", fromComment ? "1" : "0"));
    }

    /** The comment that goes with the repost. */
    public void setCommentId(long commentId) {
        params.add(new RequestParam("comment_id", String.valueOf(commentId)));
    }

    /** Starts the repost. */
    public void execute() {
        start();
    }

    @Override
    public void run() {
        boolean ok = false;
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                String response = NetworkUtils.executePost(-1, REPOST_URL, params);
                ok = response != null && "success".equals(new JSONObject(response).optString("message"));
            }
        } catch (Exception e) {
            ok = false;
        }
        if (handler != null) {
            handler.sendEmptyMessage(ok ? MSG_OK : MSG_FAIL);
        }
    }
}
