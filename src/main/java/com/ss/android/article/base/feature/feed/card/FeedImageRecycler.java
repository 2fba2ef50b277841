package com.ss.android.article.base.feature.feed.card;

import android.widget.ImageView;

import com.ss.android.article.base.utils.CountFormatter;

/**
 * Frees the images of recycled feed views.
 */
public final class FeedImageRecycler {

    private FeedImageRecycler() {
    }

    /** forgets the image bound to the view and drops its drawable */
    public static void clearImage(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        CountFormatter.clearImage(imageView);
        imageView.setImageDrawable(null);
    }
}
