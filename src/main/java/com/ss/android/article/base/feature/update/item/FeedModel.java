/*
 * Holds the rows of one updates feed and loads them page by page: refresh fetches the newest page
 * and replaces the rows, while startLoadMore fetches the page after minCursor and appends it. Each
 * load runs UpdateLoader.load on a new background thread and posts the result to the main looper,
 * where onLoaded updates the rows, the cursor and the flags and then tells each listener. Only one
 * load runs at a time, guarded by the loading flag.
 */
package com.ss.android.article.base.feature.update.item;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one updates feed, refreshed from the top and extended at the end by
 * {@link UpdateLoader}; the listeners hear about each load on the main thread.
 */
public class FeedModel {
    private static final int PAGE_SIZE = 20;
    /** A feed older than this is refreshed by checkRefresh. */
    private static final long REFRESH_INTERVAL = 10 * 60 * 1000L;

    /** Set to skip the next refresh check. */
    public boolean skipRefresh;

    private final int feedType;
    private final List<UpdateCell<UpdateItem>> items = new ArrayList<UpdateCell<UpdateItem>>();
    private final List<UpdateLoader.Listener> listeners = new ArrayList<UpdateLoader.Listener>();
    /**
     * Load results are posted through this handler, so onLoaded changes the rows and flags on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private boolean loadingNew;
    private boolean hasMore = true;
    /**
     * Cursor of the oldest loaded row; a load-more asks for the page after it.
     */
    private long minCursor;
    private long lastRefreshTime;

    public FeedModel(int feedType) {
        this.feedType = feedType;
    }

    public void addListener(UpdateLoader.Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UpdateLoader.Listener listener) {
        listeners.remove(listener);
    }

    public List<UpdateCell<UpdateItem>> getItems() {
        // Returns a copy, so callers cannot change the feed's rows and later changes do not reach
        // them.
        return new ArrayList<UpdateCell<UpdateItem>>(items);
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoadingNew() {
        return loading && loadingNew;
    }

    /** Loads the newest page, replacing the items. */
    public void refresh(int loadType) {
        start(true);
    }

    /** Refreshes when the feed is empty or older than the refresh interval. */
    public void checkRefresh(int loadType) {
        // With the 10 minute interval (600000 ms), a feed last refreshed 11 minutes ago (660000
        // ms) is refreshed, and one refreshed 9 minutes ago is not.
        if (items.isEmpty() || System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {
            refresh(loadType);
        }
    }

    /** Refreshes an empty feed. */
    public void autoRefresh(int loadType) {
        if (items.isEmpty()) {
            refresh(loadType);
        }
    }

    public void loadMore() {
        startLoadMore();
    }

    /** Starts loading the next page; false when a load runs or there is no more. */
    public boolean startLoadMore() {
        // An empty feed has no cursor to page from, so it needs a refresh first.
        if (loading || !hasMore || items.isEmpty()) {
            return false;
        }
        start(false);
        return true;
    }

    private void start(final boolean refresh) {
        // A second call while a load runs is dropped, whether it is a refresh or a load-more.
        if (loading) {
            return;
        }
        loading = true;
        loadingNew = refresh;
        notifyStateChanged();
        // Cursor 0 asks for the newest page.
        final long cursor = refresh ? 0L : minCursor;
        new Thread("FeedModel") {
            @Override
            public void run() {
                UpdateLoader.Page page = null;
                try {
                    page = UpdateLoader.load(feedType, cursor, PAGE_SIZE);
                } catch (Exception e) {
                    page = null;
                }
                final UpdateLoader.Page result = page;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(refresh, result);
                    }
                });
            }
        }.start();
    }

    private void onLoaded(boolean refresh, UpdateLoader.Page page) {
        loading = false;
        loadingNew = false;
        int newCount = 0;
        if (page != null) {
            if (refresh) {
                lastRefreshTime = System.currentTimeMillis();
                // newCount is taken before the clear: with rows 5, 4, 3 and a page of 7, 6, 5 it
                // comes to 2.
                for (UpdateCell<UpdateItem> cell : page.cells) {
                    if (!contains(cell.item.id)) {
                        newCount++;
                    }
                }
                items.clear();
            }
            for (UpdateCell<UpdateItem> cell : page.cells) {
                // contains also sees the cells already added from this page, so an id repeated
                // within one page is kept once.
                if (!contains(cell.item.id)) {
                    items.add(cell);
                }
            }
            hasMore = page.hasMore;
            // When the server sends no cursor, the last row's createTime becomes the cursor; an
            // empty feed keeps the old one.
            if (page.minCursor > 0) {
                minCursor = page.minCursor;
            } else if (!items.isEmpty()) {
                minCursor = items.get(items.size() - 1).item.createTime;
            }
        }
        // Listeners are iterated over a copy, so one can remove itself while being told. A
        // successful refresh first reports position 0. Every load then reports append only for a
        // successful load-more, one error for a null page, and the count of new rows from a
        // refresh.
        for (UpdateLoader.Listener listener : new ArrayList<UpdateLoader.Listener>(listeners)) {
            if (page != null && refresh) {
                listener.onFeedItemsChanged(0);
            }
            listener.onLoadFinished(!refresh && page != null, page == null ? 1 : 0, newCount, null);
            listener.onLoadStateChanged();
        }
    }

    /** A deleted update leaves the feed; the listeners hear that the list changed. */
    public void removeItem(long id) {
        // Walks a copy so that rows can be removed during the loop; each removed row sends -1 to
        // every listener.
        for (UpdateCell<UpdateItem> cell : new ArrayList<UpdateCell<UpdateItem>>(items)) {
            if (cell.item.id == id) {
                items.remove(cell);
                for (UpdateLoader.Listener listener : new ArrayList<UpdateLoader.Listener>(listeners)) {
                    listener.onFeedItemsChanged(-1);
                }
            }
        }
    }

    private boolean contains(long id) {
        for (UpdateCell<UpdateItem> cell : items) {
            if (cell.item.id == id) {
                return true;
            }
        }
        return false;
    }

    private void notifyStateChanged() {
        for (UpdateLoader.Listener listener : new ArrayList<UpdateLoader.Listener>(listeners)) {
            listener.onLoadStateChanged();
        }
    }
}
