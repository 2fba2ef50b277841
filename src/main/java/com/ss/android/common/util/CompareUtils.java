/*
 * Two nulls count as equal; otherwise a's equals decides.
 */
package com.ss.android.common.util;

public final class CompareUtils {

    private CompareUtils() {
    }

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
