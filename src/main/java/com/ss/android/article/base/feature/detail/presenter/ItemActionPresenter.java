package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.ItemActionHelper;

import java.util.List;

/**
 * Sends the user's actions on items of a list or page (favourite, dislike and its undo, ...) to the
 * server through the action manager.
 */
public class ItemActionPresenter {
    private final DiggActionManager actionManager;

    /**
     * For a list page of items of itemType; the actions go through actionHelper, and their results
     * to handler. eventTag names the page in the events.
     */
    public ItemActionPresenter(Activity activity, ItemType itemType, Handler handler, ItemActionHelper actionHelper,
            String eventTag) {
        this.actionManager = new DiggActionManager(activity, ArticleAppData.getInstance(), handler, actionHelper);
    }

    /** For a feed of articles. */
    public ItemActionPresenter(Context context, ArticleAppData appData, Handler handler, ItemActionHelper actionHelper) {
        this.actionManager = new DiggActionManager(context, appData, handler, actionHelper);
    }

    /** Sends action on item; adId is the ad the item came with, or 0. */
    public void sendAction(int action, ArticleItem item, long adId) {
        if (item == null) {
            return;
        }
        actionManager.sendAction(action, item, adId);
    }

    /** Like sendAction, and shares the action to the user's bound platform accounts. */
    public void sendAction(int action, ArticleItem item, long adId, List accounts) {
        if (item == null) {
            return;
        }
        actionManager.sendAction(action, item, adId, accounts);
    }
}
