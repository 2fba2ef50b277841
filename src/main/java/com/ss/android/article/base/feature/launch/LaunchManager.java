package com.ss.android.article.base.feature.launch;

import android.content.Context;
import android.os.SystemClock;

import com.ss.android.common.util.Logger;

/**
 * Measures the app's launch: from the manager's creation (early in the start) to the first
 * refreshed feed.
 */
public class LaunchManager {

    private static LaunchManager sInstance;

    private final long createTime = SystemClock.elapsedRealtime();
    private long firstFeedTime;

    public static synchronized LaunchManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LaunchManager();
        }
        return sInstance;
    }

    /** Records the first refreshed feed (later ones change nothing). */
    public void onFeedRefreshed(Context context) {
        if (firstFeedTime == 0L) {
            firstFeedTime = SystemClock.elapsedRealtime();
            Logger.d("LaunchManager", "first feed after " + (firstFeedTime - createTime) + " ms");
        }
    }
}
