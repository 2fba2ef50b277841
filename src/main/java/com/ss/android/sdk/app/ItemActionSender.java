/*
 * Builds the form fields of one item action from an ItemActionData and the item's list position,
 * then posts them to the statistics endpoint on a new thread, one thread per call. Nothing is sent
 * when the data is null or no network is available, and a failed post is dropped without a retry.
 */
package com.ss.android.sdk.app;

import android.content.Context;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.newmedia.app.ItemActionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports actions on feed items (such as "dislike") to the API's action statistics.
 */
public class ItemActionSender {
    static final String STATS_URL = Constants.url("/2/data/item_action_stats/");

    private final Context context;

    public ItemActionSender(Context context, ArticleAppData appData) {
        // Only the application context is kept, so a sender made from a screen does not hold on to
        // that screen after it closes.
        this.context = context.getApplicationContext();
    }

    /** Sends the action in the background; position is the item's place in its list. */
    public void sendAction(ItemActionData data, int position) {
        if (data == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // The list is filled before the thread starts and is not changed after, so the thread only
        // reads it.
        final List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("action", data.action));
        // The three id fields go in only when the action has an item key; a null extra likewise
        // leaves the extra field out.
        if (data.itemKey != null) {
            params.add(new RequestParam("group_id", String.valueOf(data.itemKey.groupId)));
            params.add(new RequestParam("item_id", String.valueOf(data.itemKey.itemId)));
            params.add(new RequestParam("aggr_type", String.valueOf(data.itemKey.aggrType)));
        }
        params.add(new RequestParam("cell_type", String.valueOf(data.cellType)));
        params.add(new RequestParam("time", String.valueOf(data.time)));
        params.add(new RequestParam("position", String.valueOf(position)));
        if (data.extra != null) {
            params.add(new RequestParam("extra", data.extra));
        }
        new Thread("item-action-stats") {
            @Override
            public void run() {
                try {
                    NetworkUtils.executePost(8192, STATS_URL, params);
                } catch (Exception e) {
                    // statistics are best effort
                }
            }
        }.start();
    }
}
