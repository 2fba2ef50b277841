package com.ss.android.article.base.feature.detail.presenter;

import com.ss.android.article.base.feature.detail.model.CommentItem;

/**
 * The comments of one item as held by the screens: tab 0 (hot) and tab 1 (recent), a top
 * section, which tab is shown and which are loading. lists, tabs and commentLists are the same
 * array, as are loading and loadingFlags.
 */
public class CommentCache {
    public final long groupId;
    public final CommentList[] lists = {new CommentList(), new CommentList()};
    public final CommentList[] tabs = lists;
    public final CommentList[] commentLists = lists;
    public final CommentList hotList = lists[0];
    public final CommentList recentList = lists[1];
    public final CommentList topList = new CommentList();
    public final boolean[] loading = new boolean[2];
    public final boolean[] loadingFlags = loading;
    /** Which tabs had their first page asked for. */
    public final boolean[] loaded = new boolean[2];
    public int currentTab;
    public boolean banned;
    /** The item's comment count, -1 when unknown. */
    public int total = -1;
    public long lastUpdateTime;

    public CommentCache(long groupId) {
        this.groupId = groupId;
    }

    /** Removes the comment of the id from the list of a tab; true when it was there. */
    public boolean removeComment(int tab, long commentId) {
        if (tab < 0 || tab >= lists.length) {
            return false;
        }
        CommentList list = lists[tab];
        for (int i = 0; i < list.items.size(); i++) {
            CommentItem item = list.items.get(i);
            if (item.id == commentId) {
                list.items.remove(i);
                if (list.totalCount > 0) {
                    list.totalCount--;
                }
                return true;
            }
        }
        return false;
    }
}
