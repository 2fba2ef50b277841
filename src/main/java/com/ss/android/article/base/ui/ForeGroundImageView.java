/*
 * Image view that paints an optional overlay drawable on top of its own image, stretched over the
 * whole view, each time it draws.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that draws a drawable over its image (a round frame over an avatar).
 */
public class ForeGroundImageView extends ImageView {

    private Drawable foreground;

    public ForeGroundImageView(Context context) {
        super(context);
    }

    public ForeGroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForeGroundDrawable(Drawable drawable) {
        foreground = drawable;
        // Redraws at once so a new or cleared overlay shows without waiting for another change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foreground != null) {
            // Bounds are set on every draw, so the overlay follows size changes; with a null
            // overlay only the image is drawn.
            foreground.setBounds(0, 0, getWidth(), getHeight());
            foreground.draw(canvas);
        }
    }
}
