package com.ss.android.article.base.feature.subscribe.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A media (PGC) entry the user can subscribe to. There is one EntryItem per id in the app
 * ({@link #obtain(long)}), so every screen sees the same subscription state.
 */
public class EntryItem {

    private static final Map<Long, EntryItem> ITEMS = new HashMap<>();

    public final long mId;
    public String mName;
    public String mDescription;
    public String mIconUrl;
    public String mShareUrl;
    private boolean subscribed;
    private boolean loading;

    public EntryItem(long id) {
        this.mId = id;
    }

    /** The app's one entry of this id. */
    public static synchronized EntryItem obtain(long id) {
        EntryItem item = ITEMS.get(id);
        if (item == null) {
            item = new EntryItem(id);
            ITEMS.put(id, item);
        }
        return item;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /** Whether a subscribe or unsubscribe request is under way. */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
