package com.ss.android.article.base.feature.app;

/** Where a detail page was opened from, and how that makes it show its video. */
public final class DisplayModes {
    /** Opened from the video tab: a video article shows its video on its own page. */
    public static final int SRC_VIDEO_TAB = 1;

    private DisplayModes() {
    }

    /** Whether the page of the source shows its video independently (the offline/embedded mode). */
    public static boolean isIndependent(int srcFrom) {
        return srcFrom == SRC_VIDEO_TAB;
    }
}
