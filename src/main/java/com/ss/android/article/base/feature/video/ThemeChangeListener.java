/*
 * Listens for an event and hands the app's current night-mode flag to the controller's control
 * layout, returning null.
 */
package com.ss.android.article.base.feature.video;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.callback.EventListener;

/**
 * Night mode changed: the control layout takes the new theme.
 */
class ThemeChangeListener implements EventListener {
    private final VideoController controller;

    ThemeChangeListener(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public Object onEvent(Object... params) {
        // With no layout yet, the event has no effect.
        if (controller.controlLayout != null) {
            controller.controlLayout.setNightMode(ArticleAppData.getInstance().isNightModeToggled());
        }
        return null;
    }
}
