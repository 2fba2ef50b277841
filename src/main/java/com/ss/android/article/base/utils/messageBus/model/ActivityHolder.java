/*
 * Holds an event's activity through a weak reference, so getActivity returns null once the
 * activity has been garbage-collected.
 */
package com.ss.android.article.base.utils.messageBus.model;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The activity an event comes from, held weakly.
 */
public class ActivityHolder {

    private final WeakReference<Activity> activity;

    public ActivityHolder(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }
}
