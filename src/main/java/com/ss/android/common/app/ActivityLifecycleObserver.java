package com.ss.android.common.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Callbacks of the app about the activities it runs.
 */
public class ActivityLifecycleObserver {

    /** Told when an activity pauses. */
    public interface ActivityCallback {
        void onActivityPaused(Activity activity);
    }

    /** Told when an activity resumes. */
    public interface ResumeCallback {
        void onActivityResumed(Activity activity);
    }

    /** Asked first about an activity result; returns true when it took it. */
    public interface ToggleCallback {
        boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
