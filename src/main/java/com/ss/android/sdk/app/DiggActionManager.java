package com.ss.android.sdk.app;

import android.content.Context;
import android.os.Handler;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.sdk.ArticleItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the user's actions on items to the API: 1 digg, 2 bury, 4 favourite, 5 unfavourite,
 * 11 share... The answer goes to the handler (when there is one) as {@link #MSG_ACTION_DONE}
 * or {@link #MSG_ACTION_FAILED} with the item, and to the helper's callback.
 */
public class DiggActionManager {
    static final String ACTION_URL = Constants.url("/2/data/item_action/");
    public static final int MSG_ACTION_DONE = 1005;
    public static final int MSG_ACTION_FAILED = 1006;

    private final Handler handler;
    private final ItemActionHelper actionHelper;

    public DiggActionManager(Context context, ArticleAppData appData, Handler handler, ItemActionHelper actionHelper) {
        this.handler = handler;
        this.actionHelper = actionHelper;
    }

    /** Sends an action on the item; adId is the ad (or comment) it concerns, 0 for none. */
    public void sendAction(int action, ArticleItem item, long adId) {
        sendAction(action, item, adId, null);
    }

    /** Sends an action on the item, shared to the bound platform accounts named. */
    public void sendAction(final int action, final ArticleItem item, long adId, List<?> accounts) {
        if (item == null) {
            return;
        }
        final List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("action", String.valueOf(action)));
        params.add(new RequestParam("group_id", String.valueOf(item.groupId)));
        params.add(new RequestParam("item_id", String.valueOf(item.itemId)));
        params.add(new RequestParam("aggr_type", String.valueOf(item.aggrType)));
        if (adId > 0) {
            params.add(new RequestParam("ad_id", String.valueOf(adId)));
        }
        if (accounts != null && !accounts.isEmpty()) {
            StringBuilder platforms = new StringBuilder();
            for (Object account : accounts) {
                if (platforms.length() > 0) {
                    platforms.append(',');
                }
                platforms.append(account);
            }
            params.add(new RequestParam("platforms", platforms.toString()));
        }
        params.add(new RequestParam("session_key", AccountManager.getInstance().getSessionKey()));
        new Thread("item-action") {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = "success".equals(new JSONObject(NetworkUtils.executePost(8192, ACTION_URL, params))
                            .optString("message"));
                } catch (Exception e) {
                    ok = false;
                }
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(ok ? MSG_ACTION_DONE : MSG_ACTION_FAILED, action, 0, item));
                }
                onActionDone(ok, action, item);
            }
        }.start();
    }

    /** An action ended (on the sending thread); the helper given is told. */
    protected void onActionDone(boolean success, int action, ArticleItem item) {
        if (actionHelper != null) {
            actionHelper.onActionDone(success, action, item);
        }
    }

    /** The item was shared (action 11) from the ad or source of the id. */
    public void onShareAction(int action, ArticleItem item, long adId) {
        sendAction(action, item, adId);
    }

    public void onShareAction(int action, ArticleItem item) {
        sendAction(action, item, 0L);
    }
}
