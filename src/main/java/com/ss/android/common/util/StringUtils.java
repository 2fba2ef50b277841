package com.ss.android.common.util;

/**
 * String helpers shared by the whole app.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Trims the string; null stays null. */
    public static String trimString(String s) {
        return s == null ? null : s.trim();
    }
}
