package com.ss.android.article.base.feature.detail.presenter;

import com.ss.android.article.base.feature.detail.model.CommentItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of comments: one tab (or section) of an item's comments, or one page as read from the
 * API. {@link #items} and {@link #comments} are the same list.
 */
public class CommentList {
    public final List<CommentItem> items = new ArrayList<CommentItem>();
    public final List<CommentItem> comments = items;
    public boolean hasMore;
    /** The server offset reached so far (sdk comment screen). */
    public int total;
    /** The item's comment count as known, -1 when unknown. */
    public int totalCount = -1;
    /** The offset of the next page. */
    public int offset;
    public boolean banned;
    /** Of a page: comments are closed, the total (-1 when the answer had none), and more. */
    public boolean banComment;
    public int totalNumber = -1;
    /** Whether the answer shows reply counts (its flag "show_reply_count"). */
    public boolean replyCount;
    public boolean goTopicDetail;
    public boolean noComment;
    public int showAddForum;
    /** When the first page arrived (ms), 0 before. */
    public long firstLoadTime;
    public String extraInfo;
    /** How the detail page shows the list: 1 hot-style (digg first), 0 plain. */
    public int displayMode;
    /** 1 when the list is ordered by hotness. */
    public int mode;
    /** Only the first comments are shown until the user expands the list. */
    public boolean collapsed;
    /** The label the list's comments carry. */
    public String commentTag;
    private int requestId;
    private int loadedRequestId;

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Whether a first page was loaded. */
    public boolean isLoaded() {
        return firstLoadTime > 0;
    }

    /** Whether the last request asked for has not been answered yet. */
    public boolean isLoading() {
        return requestId > loadedRequestId;
    }

    /** A new request id; answers to older ones are stale. */
    public int nextRequestId() {
        return ++requestId;
    }

    public int currentRequestId() {
        return requestId;
    }

    public int getCursor() {
        return nextRequestId();
    }

    /**
     * Adds the comments of a page that are not held yet, and takes the page's total and ban
     * state. More pages are expected while the page had comments and the total is not reached.
     */
    public void appendComments(CommentList page) {
        loadedRequestId = requestId;
        if (page == null) {
            hasMore = false;
            return;
        }
        Set<Long> ids = new HashSet<Long>();
        for (CommentItem item : items) {
            ids.add(item.id);
        }
        for (CommentItem item : page.items) {
            if (ids.add(item.id)) {
                items.add(item);
            }
        }
        if (page.totalNumber >= 0) {
            totalCount = page.totalNumber;
        }
        if (page.banComment) {
            banned = true;
        }
        hasMore = !page.items.isEmpty() && (totalCount < 0 || items.size() < totalCount);
    }
}
