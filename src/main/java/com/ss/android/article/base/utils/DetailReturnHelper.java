package com.ss.android.article.base.utils;

import android.support.v4.app.FragmentActivity;

/**
 * A return from a detail page that the feed still has to handle (set by the detail page when it
 * closes with something for the feed to do).
 */
public class DetailReturnHelper {

    /** Whether a return is waiting for the feed. */
    public static boolean pending;

    /** Handles the waiting return in the feed's activity: clears it; returns whether one waited. */
    public static boolean handle(FragmentActivity activity, boolean force) {
        boolean waited = pending || force;
        pending = false;
        return waited;
    }
}
