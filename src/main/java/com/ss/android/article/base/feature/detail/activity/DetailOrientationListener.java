/*
 * Reacts to the device angle only while the activity has a video controller; all other angles keep
 * the current orientation.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/** Turns the page to landscape with the device while a video plays. */
class DetailOrientationListener extends OrientationEventListener {
    private final DetailActivity activity;

    DetailOrientationListener(Context context, DetailActivity activity, int rate) {
        super(context, rate);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN || activity.getVideoController() == null) {
            return;
        }
        // Angles are in degrees: 61 to 119 gives reverse landscape and 241 to 299 gives landscape.
        // So 90 turns the page to reverse landscape and 270 to landscape, while 0, 60 or 180
        // change nothing.
        if (orientation > 60 && orientation < 120) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (orientation > 240 && orientation < 300) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
