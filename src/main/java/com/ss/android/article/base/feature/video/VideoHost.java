package com.ss.android.article.base.feature.video;

/**
 * A screen whose list plays videos inline: it owns the controller, and can close the video shown.
 */
public interface VideoHost {

    VideoController getVideoController();

    void dismissVideo();
}
