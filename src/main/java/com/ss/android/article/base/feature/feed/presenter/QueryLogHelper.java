/*
 * Packs a finished ArticleQueryObj into a flat JSON object for the load log: category, the
 * pull-refresh and local flags as 0 or 1, the item count, the error and the network type as a
 * string.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the extra data logged with each feed load result.
 */
public final class QueryLogHelper {

    private QueryLogHelper() {
    }

    public static JSONObject buildExtra(Context context, ArticleQueryObj queryObj) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("category", queryObj.category);
            extra.put("refresh", queryObj.isPullRefresh ? 1 : 0);
            extra.put("from_local", queryObj.fromLocal ? 1 : 0);
            // A null data list is logged with a count of 0.
            extra.put("count", queryObj.data != null ? queryObj.data.size() : 0);
            extra.put("error", queryObj.error);
            extra.put("network", String.valueOf(NetworkUtils.getNetworkType(context)));
        } catch (JSONException e) {
            // ignore
        }
        // After a failed put, the keys added before it are still returned.
        return extra;
    }
}
