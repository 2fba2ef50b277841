package com.ss.android.article.base.feature.feed.model;

/**
 * A panel (widget) row of the feed: a titled block whose content is fetched from its url and
 * refreshed when it expires.
 */
public class Panel {

    public long id;
    public String title;
    public String content;
    public String url;
    /** seconds between refreshes, 0 for never */
    public long refreshInterval;
    /** when the content was last fetched (ms) */
    public long lastRefreshTime;
    public boolean forceRefresh;

    public boolean isValid() {
        return id > 0L;
    }

    public boolean isExpired() {
        return refreshInterval > 0L && System.currentTimeMillis() - lastRefreshTime > refreshInterval * 1000L;
    }
}
