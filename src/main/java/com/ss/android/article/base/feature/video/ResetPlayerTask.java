package com.ss.android.article.base.feature.video;

/**
 * Runs when the surface is back after the video moved (small window, detail page): the player,
 * already given the new surface, goes on playing where it was.
 */
class ResetPlayerTask implements Runnable {
    private final VideoController controller;

    ResetPlayerTask(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.player == null || controller.controlLayout == null) {
            return;
        }
        controller.controlLayout.updatePlayingState();
        controller.scheduleHideControls();
        controller.onPlayStarted(!controller.player.isPrepared());
    }
}
