package com.ss.android.article.base.feature.video;

import android.content.DialogInterface;

/**
 * The user chose to play over the mobile network: playback starts or goes on.
 */
class MobileConfirmListener implements DialogInterface.OnClickListener {
    private final VideoController controller;

    MobileConfirmListener(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.mobileDialog = null;
        if (controller.player != null) {
            controller.onPlayStarted(!controller.player.isPrepared());
        }
    }
}
