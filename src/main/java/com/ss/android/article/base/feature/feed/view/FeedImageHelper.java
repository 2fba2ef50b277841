package com.ss.android.article.base.feature.feed.view;

import com.ss.android.newmedia.data.ImageInfo;

/**
 * Sizes of feed images.
 */
public final class FeedImageHelper {

    /** the tallest a large image is drawn */
    private static final int MAX_LARGE_HEIGHT = 3000;

    private FeedImageHelper() {
    }

    /**
     * The height of an image drawn at the given width, keeping its aspect ratio. Video covers and
     * images without a known size are drawn at 16:9. A large image is capped at 3000 px, any other
     * at the width (square).
     */
    public static int computeImageHeight(ImageInfo image, int width, boolean large, int displayType) {
        if (width <= 0) {
            return 0;
        }
        boolean video = displayType == 3 || displayType == 6;
        if (image == null || image.mWidth <= 0 || image.mHeight <= 0 || video) {
            return width * 9 / 16;
        }
        int height = (int) ((long) image.mHeight * width / image.mWidth);
        if (large) {
            return Math.min(height, MAX_LARGE_HEIGHT);
        }
        return Math.min(height, width);
    }
}
