/*
 * Forwards device orientation readings to the shared VideoController, but only while the
 * fragment's view is valid and its page is the active one.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;
import android.view.OrientationEventListener;

import com.ss.android.article.base.feature.video.VideoController;

/**
 * Passes device rotations to the inline video player of the video feed while its page is shown.
 */
class ArticleOrientationListener extends OrientationEventListener {

    private final ArticleRecentFragment fragment;

    ArticleOrientationListener(ArticleRecentFragment fragment, Context context, int rate) {
        super(context, rate);
        this.fragment = fragment;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN is the reading the platform gives when the device lies nearly flat,
        // and such a reading has no angle to pass on.
        if (orientation == ORIENTATION_UNKNOWN || !fragment.isViewValid() || !fragment.isActivePage()) {
            return;
        }
        VideoController controller = VideoController.getInstance();
        // getInstance may return no controller, and then the reading is dropped.
        if (controller != null) {
            controller.onOrientationChanged(orientation);
        }
    }
}
