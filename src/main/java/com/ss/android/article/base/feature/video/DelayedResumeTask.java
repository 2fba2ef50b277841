package com.ss.android.article.base.feature.video;

/**
 * Posted a second after the player is prepared (below API 17, where no render-start info comes):
 * the loading view gives way to the playing video.
 */
class DelayedResumeTask implements Runnable {
    private final VideoController controller;

    DelayedResumeTask(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.controlLayout != null && controller.isVideoPlaying()) {
            controller.controlLayout.hideLoading();
            controller.controlLayout.updatePlayingState();
        }
    }
}
