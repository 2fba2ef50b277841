/*
 * Makes a PictureDetailLayout's top and bottom bars visible as soon as a fade-in animation starts;
 * the end and repeat callbacks do nothing.
 */
package com.ss.android.article.base.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the bars of the picture page when their fade-in starts.
 */
public class FadeInListener implements Animation.AnimationListener {

    private final PictureDetailLayout layout;

    public FadeInListener(PictureDetailLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Visibility is set at the start rather than the end because a gone view is not drawn, so
        // the fade would not be seen at all.
        layout.topLayout.setVisibility(View.VISIBLE);
        layout.setBottomLayoutVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
