/*
 * Hides a PictureDetailLayout's top and bottom bars once a fade-out animation ends; the start and
 * repeat callbacks do nothing.
 */
package com.ss.android.article.base.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the bars of the picture page when their fade-out ends.
 */
public class FadeOutListener implements Animation.AnimationListener {

    private final PictureDetailLayout layout;

    public FadeOutListener(PictureDetailLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Set to GONE only at the end so the bars stay drawn while their alpha falls; GONE also
        // gives their space back to the layout.
        layout.topLayout.setVisibility(View.GONE);
        layout.setBottomLayoutVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
