package com.ss.android.article.base.feature.video;

/**
 * Moves the video layout over its list item once the list has been laid out.
 */
class UpdateAnchorTask implements Runnable {
    private final VideoController controller;

    UpdateAnchorTask(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.syncPosition(false);
    }
}
