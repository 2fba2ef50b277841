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

    /**
     * Removes a deleted comment of the id from the list of the tab (the screens name 1, the
     * recent one) and from every other list that holds it, as the screens add a new comment to
     * both tabs; true when it was in one.
     */
    public boolean removeComment(int tab, long commentId) {
        boolean removed = false;
        for (CommentList list : new CommentList[] {lists[0], lists[1], topList}) {
            for (int i = 0; i < list.items.size(); i++) {
                if (list.items.get(i).id == commentId) {
                    list.items.remove(i);
                    if (list.totalCount > 0) {
                        list.totalCount--;
                    }
                    removed = true;
                    break;
                }
            }
        }
        return removed;
    }
}
