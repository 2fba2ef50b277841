package com.ss.android.article.base.feature.video;

import android.content.Context;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.callback.EventListener;
import com.ss.android.common.util.NetworkUtils;

/**
 * The mobile-play setting changed: a video playing over the mobile network that may no longer do
 * so is paused and the user is asked.
 */
class MobileModeListener implements EventListener {
    private final VideoController controller;

    MobileModeListener(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public Object onEvent(Object... params) {
        checkMobilePlay(controller, controller.getContext());
        return null;
    }

    static void checkMobilePlay(VideoController controller, Context context) {
        if (context == null || !controller.isVideoPlaying()) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable(context) && !NetworkUtils.isWifi(context)
                && !ArticleAppData.getInstance().isMobilePlayAllowed()) {
            controller.pauseVideo();
            controller.showMobileDialog();
        }
    }
}
