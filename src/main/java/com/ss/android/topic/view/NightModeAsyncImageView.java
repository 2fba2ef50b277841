/*
 * Extends the url-loading image view with a night-mode flag. When the flag is set, a
 * half-transparent black color filter is laid over the drawn image. When it is cleared, the filter
 * is removed. setNightMode and applyNightMode do the same thing.
 */
package com.ss.android.topic.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.ss.android.image.AsyncImageView;

/**
 * An image view that loads its image by url and darkens it in night mode.
 */
public class NightModeAsyncImageView extends AsyncImageView {
    private boolean nightMode;

    public NightModeAsyncImageView(Context context) {
        super(context);
    }

    public NightModeAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NightModeAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNightMode(boolean night) {
        // Returns early when the mode is unchanged, so repeated calls neither reapply nor clear
        // the filter.
        if (nightMode == night) {
            return;
        }
        nightMode = night;
        if (night) {
            // Alpha 128 of 255 is about half opacity. SRC_ATOP keeps the image's own alpha, so
            // transparent pixels stay clear.
            setColorFilter(Color.argb(128, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }

    public void applyNightMode(boolean night) {
        setNightMode(night);
    }
}
