package com.ss.android.article.base.feature.share;

/**
 * Told when a share or favourite changed what the screen shows (share counts, favourite state).
 */
public interface ShareEventCallback {
    void onShareStatChanged();
}
