package com.ss.android.article.base.app;

import android.app.Activity;

/** Told of the activity brought to the foreground; nothing in this app asks for it. */
public final class ForegroundTracker {

    private ForegroundTracker() {
    }

    public static void onResume(Activity activity) {
    }
}
