package com.ss.android.article.base.feature.video;

/**
 * Runs when the video is still not prepared after the auto-play delay: the url is fetched and
 * loaded again, at most MAX_RETRY times.
 */
class AutoPlayTask implements Runnable {
    private static final int MAX_RETRY = 3;
    private final VideoController controller;

    AutoPlayTask(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.prepared || controller.retryCount >= MAX_RETRY || !controller.hasContext()) {
            return;
        }
        controller.retryCount++;
        controller.onRetryClick(controller.controlLayout, null);
    }
}
