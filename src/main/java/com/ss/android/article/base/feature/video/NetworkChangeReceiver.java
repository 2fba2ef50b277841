package com.ss.android.article.base.feature.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Watches connectivity while a video plays: moving to the mobile network pauses it and asks.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
    private final VideoController controller;

    NetworkChangeReceiver(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MobileModeListener.checkMobilePlay(controller, context);
    }
}
