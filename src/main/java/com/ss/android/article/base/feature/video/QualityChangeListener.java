package com.ss.android.article.base.feature.video;

import com.ss.android.common.callback.EventListener;

/**
 * The video quality setting changed: the playing video is fetched again in the new quality.
 */
class QualityChangeListener implements EventListener {
    private final VideoController controller;

    QualityChangeListener(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public Object onEvent(Object... params) {
        if (controller.isVideoPlaying() && controller.videoId != null) {
            controller.onRetryClick(controller.controlLayout, null);
        }
        return null;
    }
}
