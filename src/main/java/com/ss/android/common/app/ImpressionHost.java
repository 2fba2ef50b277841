package com.ss.android.common.app;

import com.ss.android.article.base.feature.app.impression.ImpressionTracker;

/**
 * A screen that keeps impression trackers and drives them with its lifecycle.
 */
public interface ImpressionHost {
    void registerImpressionTracker(ImpressionTracker tracker);

    void unregisterImpressionTracker(ImpressionTracker tracker);
}
