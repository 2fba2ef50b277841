package com.ss.android.article.base.feature.video;

/**
 * A detail page that plays the article's video in its header.
 */
public interface VideoHostListener {

    VideoController2 getVideoController();

    /** The video of the host finished playing. */
    void onPlayComplete();
}
