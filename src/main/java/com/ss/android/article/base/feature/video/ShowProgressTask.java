package com.ss.android.article.base.feature.video;

import android.content.Context;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.util.NetworkUtils;

/**
 * Runs once the surface of a newly loaded video is ready: playback starts, unless the network is
 * mobile and mobile play is not allowed, in which case the user is asked first.
 */
class ShowProgressTask implements Runnable {
    private final VideoController controller;

    ShowProgressTask(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        Context context = controller.getContext();
        if (context == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context) && !NetworkUtils.isWifi(context)
                && !ArticleAppData.getInstance().isMobilePlayAllowed()) {
            controller.showMobileDialog();
            return;
        }
        controller.onPlayStarted(true);
    }
}
