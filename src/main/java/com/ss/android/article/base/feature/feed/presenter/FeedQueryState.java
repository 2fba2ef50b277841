package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.newmedia.data.TipItem;

/**
 * The paging state of a feed page: the time window already loaded, whether more can be loaded
 * from the network or the local database, and the account state the list was loaded under.
 */
public class FeedQueryState extends ArticleListData {

    /** the tip shown when items of the list change */
    public TipItem tip;

    public void reset() {
        data = null;
        index = 0;
        accountFlag = -1;
        hasMore = true;
        hasMoreLocal = true;
        ignoreTopTime = false;
        topTime = 0L;
        bottomTime = 0L;
    }

    public void setLoginState(boolean isLogin) {
        accountFlag = isLogin ? 0 : 1;
    }

    /** takes the paging state of a saved list */
    public void copyFrom(ArticleListData other) {
        if (other == null) {
            return;
        }
        accountFlag = other.accountFlag;
        hasMore = other.hasMore;
        hasMoreLocal = other.hasMoreLocal;
        ignoreTopTime = other.ignoreTopTime;
        topTime = other.topTime;
        bottomTime = other.bottomTime;
    }
}
