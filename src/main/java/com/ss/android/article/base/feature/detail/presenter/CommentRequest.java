package com.ss.android.article.base.feature.detail.presenter;

import com.ss.android.article.base.feature.article.Article;
import com.ss.android.sdk.ArticleItem;

/**
 * A request for a page of an item's comments, and what the answer said. The comment screens
 * name its parts differently: tab and type (the list asked for), errorCode and statusCode,
 * result and results (the page), dataCount, loadedCount and batch (entries in the answer).
 * {@link CommentLoader} fills all of them; {@link CommentLoadTask} the first names.
 */
public class CommentRequest {
    /** List types of the sdk comment screen. */
    public static final int TYPE_TOP = -2;
    public static final int TYPE_BOTTOM = -1;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_TOP_MORE = 3;

    public final int requestId;
    public final ArticleItem item;
    /** The item as the detail page's article (null when the item is no Article). */
    public final Article article;
    public final long groupId;
    public final int tab;
    public final int type;
    /** Whether the answer is for the three-section screen. */
    public final boolean triple;
    public int tabIndex;
    public int offset;
    public final int count;
    public long topCommentId;
    /** Sent with the request when set: the article's comment info and the page's user agent. */
    public String commentInfo;
    public String userAgent;

    public int errorCode;
    public int statusCode;
    public CommentList result;
    public CommentList results;
    public int dataCount;
    public int loadedCount;
    public int batch;
    public String[] tabNames;
    public boolean banned;
    public int userCount;
    /** The item's comment count from the answer, -1 when it had none. */
    public int total = -1;
    public CommentList topItems;
    public CommentList hotItems;
    public CommentList recentItems;

    /**
     * A request of the tab (0 hot, 1 recent) from the offset; extraId is the comment to show on
     * top (0 for none).
     */
    public CommentRequest(int requestId, ArticleItem item, int tab, int offset, int count, long extraId) {
        this(requestId, item, tab, offset, count, false);
        this.topCommentId = extraId;
    }

    /**
     * A request of the sdk comment screen: type is one of the TYPE_ constants; lastItemId is the
     * item the first page is for (the request's item already names it).
     */
    public CommentRequest(int requestId, ArticleItem item, int type, int offset, int count, long lastItemId,
                          boolean triple) {
        this(requestId, item, type, offset, count, triple);
    }

    private CommentRequest(int requestId, ArticleItem item, int type, int offset, int count, boolean triple) {
        this.requestId = requestId;
        this.item = item;
        this.article = item instanceof Article ? (Article) item : null;
        this.groupId = item != null ? item.groupId : 0L;
        this.tab = type;
        this.type = type;
        this.tabIndex = type;
        this.offset = offset;
        this.count = count;
        this.triple = triple;
    }

    /** The URL of this page of the API, which also serves as its key. */
    public String getUrl() {
        StringBuilder url = new StringBuilder(com.ss.android.sdk.app.AccountManager.COMMENT_LIST_URL);
        url.append("?group_id=").append(groupId);
        if (item != null) {
            url.append("&item_id=").append(item.itemId).append("&aggr_type=").append(item.aggrType);
        }
        url.append("&count=").append(count).append("&offset=").append(offset).append("&tab_index=").append(tabIndex);
        return url.toString();
    }

    /** The key of this page: group, tab and offset. */
    public String getKey() {
        return groupId + "_" + tab + "_" + offset;
    }
}
