package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.newmedia.data.ListAdInfo;

import java.util.EnumSet;
import java.util.List;

/**
 * One feed query: what is asked (category, time window, count, city) and, once it has run, what
 * came back (items, paging times, flags, error). Times are behot times in seconds.
 */
public class ArticleQueryObj {

    /** control flags of a query */
    public enum CtrlFlag {
        onVideoTab
    }

    public final int requestId;
    public final String category;
    /** the device is offline: only the local database is read */
    public final boolean offline;
    /** refresh: items newer than this time (0 = no bound) */
    public final long minTime;
    /** load more: items older than this time (0 = no bound) */
    public final long maxTime;
    public final int count;
    /** read the local database first */
    public final boolean localFirst;
    /** keep the local database as it is (no write of the result) */
    public final boolean skipSave;
    /** how the refresh was started: "auto", "tip", "last_read", "download" or null */
    public final String refreshType;
    public final String city;
    public final String extra;
    public final EnumSet<CtrlFlag> ctrlFlags;

    public List<FeedItem> dislikeItems;
    public boolean isPullRefresh;

    // results
    public List<FeedItem> data;
    /** the same list as data, under the name the offline download reads */
    public List<FeedItem> articleList;
    public boolean fromLocal;
    public boolean fromCache;
    public boolean needRefresh;
    public boolean hasMore;
    public boolean isFullList;
    public boolean isLogin;
    public boolean showPgcHeader;
    public boolean insertFlag;
    public long topTime;
    public long bottomTime;
    /** when the returned list was stored (ms), 0 for a network result */
    public long lastTime;
    /** bit 1: the server asks to hide the city tip */
    public int flags;
    /** 1: remove the sent dislike items, 2: reset their state */
    public int actionType;
    public List<FeedItem> actionItems;
    public ListAdInfo listAd;
    public List<SubChannel> subChannels;
    public boolean subChannelsFromCache;
    public int error;
    public long errorValue;

    public ArticleQueryObj(int requestId, String category, boolean offline, long minTime, long maxTime, int count,
            boolean localFirst, boolean skipSave, String refreshType, String city) {
        this(requestId, category, offline, minTime, maxTime, count, localFirst, skipSave, refreshType, city, null, null);
    }

    public ArticleQueryObj(int requestId, String category, boolean offline, long minTime, long maxTime, int count,
            boolean localFirst, boolean skipSave, String refreshType, String city, String extra,
            EnumSet<CtrlFlag> ctrlFlags) {
        this.requestId = requestId;
        this.category = category;
        this.offline = offline;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.count = count;
        this.localFirst = localFirst;
        this.skipSave = skipSave;
        this.refreshType = refreshType;
        this.city = city;
        this.extra = extra;
        this.ctrlFlags = ctrlFlags;
    }

    /** the key the list is stored under: the category, and for local news also the city */
    public String getCategoryKey() {
        if ("news_local".equals(category) && city != null && city.length() > 0) {
            return category + "_" + city;
        }
        return category;
    }

    public boolean hasFlag(CtrlFlag flag) {
        return ctrlFlags != null && ctrlFlags.contains(flag);
    }
}
