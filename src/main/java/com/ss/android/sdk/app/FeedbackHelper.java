/*
 * Builds an intent to the browser screen with the feedback URL, a title string and an animation
 * flag, then starts it from the fragment or the activity.
 */
package com.ss.android.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * Opens the feedback page of the API in the browser screen.
 */
public class FeedbackHelper {
    static final String FEEDBACK_URL = Constants.url("/feedback/");

    private final Activity activity;
    private final Fragment fragment;

    public FeedbackHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** Opens the page; with anim the screen slides in. */
    public void open(boolean anim) {
        // A null or finishing activity opens nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setData(Uri.parse(FEEDBACK_URL));
        intent.putExtra("title", activity.getString(R.string.sdk_title_feedback));
        intent.putExtra("use_anim", anim);
        // The fragment starts the screen only while it is added; a detached fragment cannot start
        // activities, so the activity does it instead.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
