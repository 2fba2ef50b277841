package com.ss.android.article.base.feature.app.constant;

import com.ss.android.article.base.R;

/**
 * Fixed image sizes (pixels) and icons of the feed's rows on wide screens.
 */
public final class FeedImageConstants {

    public static final int SMALL_IMAGE_WIDTH = 226;
    public static final int SMALL_IMAGE_HEIGHT = 148;
    /** The play icon shown before a video's duration. */
    public static final int VIDEO_ICON_RES = R.drawable.palyicon_video_textpage;
    /** No icon: shows the duration alone. */
    public static final int VIDEO_ICON_RESET_RES = 0;

    private FeedImageConstants() {
    }
}
