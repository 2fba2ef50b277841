package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.sdk.app.AccountManager;

import java.util.List;

/**
 * A feed list with its paging state, as saved when a detail page is opened from it and read back
 * on return.
 */
public class ArticleListData {

    public List<FeedItem> data;
    /** the position of the opened item */
    public int index;
    /** 0: loaded while logged in, 1: while logged out, -1: unknown */
    public int accountFlag = -1;
    public boolean hasMore;
    public boolean hasMoreLocal;
    public boolean ignoreTopTime;
    public long topTime;
    public long bottomTime;

    /** the list may be shown again only under the account state it was loaded with */
    public boolean isValidFor(List<FeedItem> list, AccountManager accountManager) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        if (accountFlag < 0 || accountManager == null) {
            return true;
        }
        return accountFlag == (accountManager.isLogin() ? 0 : 1);
    }
}
