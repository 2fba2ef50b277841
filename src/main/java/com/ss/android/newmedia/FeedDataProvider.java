package com.ss.android.newmedia;

import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.newmedia.app.ActionItem;
import com.ss.android.sdk.ArticleItem;

import org.json.JSONObject;

import java.util.List;

/**
 * The store of one kind of items that BaseAppData hands the feed's data and events to:
 * feed items, the pending user actions and the item states.
 */
public interface FeedDataProvider {
    List<FeedItem> getFeedItems(long current, int limit);

    void updateFeedItems(List<FeedItem> items);

    void onItemEvent(int type, long time, ArticleItem item);

    void onItemEvent(int type, long time, ArticleItem item, boolean flag);

    void onBatchEvent(long time, String event, JSONObject extra);

    void addActionItem(ActionItem item);

    void addActionItem(ActionItem item, ArticleItem articleItem);

    List<ActionItem> getActionItems(long current, int limit);

    void removeActionItem(ActionItem item);

    void updateActionItems(List<ActionItem> items);

    void addItemState(ItemState state);

    void removeItemState(ItemState state);

    ItemState getItemState(long groupId);
}
