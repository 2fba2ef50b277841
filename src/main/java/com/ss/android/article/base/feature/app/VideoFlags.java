package com.ss.android.article.base.feature.app;

/**
 * Reads the video bits of an item's flags as the links and the API give them.
 */
public class VideoFlags {

    /** Bit of "flags" set on a video item. */
    public static final long FLAG_VIDEO = 0x1;
    /** Bit of "group_flags" set on a video group. */
    public static final int GROUP_FLAG_VIDEO = 0x1;

    public static boolean isVideoFlag(long flags) {
        return (flags & FLAG_VIDEO) != 0;
    }

    public static boolean isVideoType(int groupFlags) {
        return (groupFlags & GROUP_FLAG_VIDEO) != 0;
    }
}
