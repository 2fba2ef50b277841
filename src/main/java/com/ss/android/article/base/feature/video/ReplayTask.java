package com.ss.android.article.base.feature.video;

/**
 * Plays the current video again (from where it stopped, or from the start after its end) once the
 * surface is ready.
 */
class ReplayTask implements Runnable {
    private final VideoController controller;

    ReplayTask(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.player == null || controller.controlLayout == null) {
            return;
        }
        controller.controlLayout.hideLoading();
        controller.controlLayout.updatePlayingState();
        controller.scheduleHideControls();
        controller.onPlayStarted(!controller.player.isPrepared());
    }
}
