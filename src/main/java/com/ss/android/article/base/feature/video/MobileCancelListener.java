package com.ss.android.article.base.feature.video;

import android.content.DialogInterface;

/**
 * The user chose not to play over the mobile network: the video is closed.
 */
class MobileCancelListener implements DialogInterface.OnClickListener {
    private final VideoController controller;

    MobileCancelListener(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.mobileDialog = null;
        controller.releaseMedia(true, true);
    }
}
