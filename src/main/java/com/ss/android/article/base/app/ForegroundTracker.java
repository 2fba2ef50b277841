package com.ss.android.article.base.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Remembers the activity last brought to the foreground. */
public final class ForegroundTracker {
    private static WeakReference<Activity> current;

    private ForegroundTracker() {
    }

    public static synchronized void onResume(Activity activity) {
        current = new WeakReference<Activity>(activity);
    }
}
