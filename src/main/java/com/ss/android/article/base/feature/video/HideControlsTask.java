package com.ss.android.article.base.feature.video;

/**
 * Hides the control bars a moment after playback starts or the user stops touching them.
 */
class HideControlsTask implements Runnable {
    private final VideoController controller;

    HideControlsTask(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.controlLayout != null && controller.isVideoPlaying()) {
            controller.controlLayout.hideControls();
        }
    }
}
