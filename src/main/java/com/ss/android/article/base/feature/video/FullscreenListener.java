package com.ss.android.article.base.feature.video;

/**
 * Told when the video enters or leaves fullscreen.
 */
public interface FullscreenListener {
    void onFullscreenChanged(boolean fullscreen);
}
