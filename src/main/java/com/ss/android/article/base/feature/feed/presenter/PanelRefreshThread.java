/*
 * Refreshes one feed row's panel on a background thread. startTask checks that the panel has a
 * url, marks it as refreshed and starts the thread. run fetches the url and, on a successful
 * reply, writes the new title and content straight into the shared Panel object. It then posts the
 * FeedItem to the handler so the receiving thread can rebind that row.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.feed.model.Panel;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

/**
 * Fetches the content of a panel row from its url ({"message": "success", "data": {"title": ...,
 * "content": ...}}) and posts message 10 with the item to the handler when it changed.
 */
public class PanelRefreshThread extends Thread {

    private final Context context;
    private final FeedItem item;
    private final Handler handler;
    private final boolean force;

    public PanelRefreshThread(Context context, FeedItem item, Handler handler, boolean force) {
        super("PanelRefreshThread");
        // Only the application context is kept, so a thread that outlives its screen does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        this.item = item;
        this.handler = handler;
        this.force = force;
    }

    /**
     * Call this rather than start(); with no item, panel or url, nothing is marked and no thread
     * starts.
     */
    public void startTask() {
        Panel panel = item != null ? item.panel : null;
        if (panel == null || panel.url == null || panel.url.length() == 0) {
            return;
        }
        // marked at once, so the rebinds while the fetch runs do not start more fetches
        panel.forceRefresh = false;
        // The time is stamped before the fetch, so it records the attempt even when the fetch
        // later fails or returns nothing.
        panel.lastRefreshTime = System.currentTimeMillis();
        start();
    }

    @Override
    public void run() {
        Panel panel = item.panel;
        // With no network it returns quietly, leaving the panel as startTask marked it.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        try {
            // panel_id is joined with "&" when the url already has a query, else with "?"; e.g.
            // url "p?a=1", id 7 and force set give "p?a=1&panel_id=7&force=1".
            String url = panel.url + (panel.url.indexOf('?') >= 0 ? "&" : "?") + "panel_id=" + panel.id
                    + (force ? "&force=1" : "");
            // Reads at most 64 KB of the reply.
            String response = NetworkUtils.executeGet(64 * 1024, url);
            if (response == null || response.length() == 0) {
                return;
            }
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            if (!"success".equals(json.optString("message")) || data == null) {
                return;
            }
            // optString with the current value as its fallback keeps the old title or content when
            // the reply lacks that key.
            panel.title = data.optString("title", panel.title);
            panel.content = data.optString("content", panel.content);
            if (handler != null) {
                // The item travels as the message's obj, so the receiver knows which row to
                // rebind.
                handler.sendMessage(Message.obtain(handler, 10, item));
            }
        } catch (Throwable t) {
            // Any failure, parse errors included, is only logged, and the handler is not told.
            Logger.w("PanelRefreshThread", "refresh panel failed: " + t);
        }
    }
}
