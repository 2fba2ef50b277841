package com.ss.android.sdk.app;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Opens the feedback page from the "mine" page.
 */
public class FeedbackLauncher extends FeedbackHelper {

    public FeedbackLauncher(Activity activity, Fragment fragment) {
        super(activity, fragment);
    }

    public void start(boolean anim) {
        open(anim);
    }
}
