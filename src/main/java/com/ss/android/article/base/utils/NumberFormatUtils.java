package com.ss.android.article.base.utils;

/**
 * Number formats of the video pages.
 */
public class NumberFormatUtils {

    /** A count as short text, as {@link CountFormatter#formatCount(int)} gives it. */
    public static String formatCount(int count) {
        return CountFormatter.formatCount(count);
    }
}
