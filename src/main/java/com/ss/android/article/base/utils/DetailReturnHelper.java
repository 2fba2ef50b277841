package com.ss.android.article.base.utils;

import android.support.v4.app.FragmentActivity;

/**
 * A return from a detail page that the feed still has to handle (set by the detail page when it
 * closes with something for the feed to do, such as a refresh).
 */
public class DetailReturnHelper {

    /** Whether a return is waiting for the feed. */
    public static boolean pending;
    /** Whether the waiting return asks the feed to refresh. */
    public static boolean refresh;

    /** Marks a return for the feed. */
    public static void setPending(boolean refreshFeed) {
        pending = true;
        refresh = refreshFeed;
    }

    /**
     * Handles the waiting return in the feed's activity: clears it, and returns whether the feed
     * is to refresh (force asks for it anyway).
     */
    public static boolean handle(FragmentActivity activity, boolean force) {
        boolean doRefresh = pending && (refresh || force);
        pending = false;
        refresh = false;
        return doRefresh;
    }
}
