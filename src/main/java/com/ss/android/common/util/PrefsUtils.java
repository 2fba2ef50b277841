package com.ss.android.common.util;

import android.content.SharedPreferences;

public final class PrefsUtils {

    private PrefsUtils() {
    }

    /** Saves the edits in the background. */
    public static void apply(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }

    /** Saves the edits now. */
    public static boolean commit(SharedPreferences.Editor editor) {
        return editor != null && editor.commit();
    }
}
