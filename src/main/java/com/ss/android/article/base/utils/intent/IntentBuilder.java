/*
 * Collects the activity to start and an optional request code from chained calls; start then
 * launches from the fragment. It starts for a result only when a code of zero or more was set. to
 * must run while the fragment has an activity; otherwise no component is set and start does
 * nothing.
 */
package com.ss.android.article.base.utils.intent;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Builds and starts an intent from a fragment:
 * {@code IntentBuilder.from(fragment).to(X.class).requestCode(12).start()}.
 */
public class IntentBuilder {

    private final Fragment fragment;
    private final Intent intent = new Intent();
    /**
     * -1 means no result is wanted. Any negative code falls to a plain startActivity.
     */
    private int requestCode = -1;

    private IntentBuilder(Fragment fragment) {
        this.fragment = fragment;
    }

    public static IntentBuilder from(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    /** The activity to start. */
    public IntentBuilder to(Class<?> activityClass) {
        if (fragment.getActivity() != null) {
            intent.setClass(fragment.getActivity(), activityClass);
        }
        return this;
    }

    /** Starts for a result with this request code. */
    public IntentBuilder requestCode(int code) {
        requestCode = code;
        return this;
    }

    public void start() {
        if (fragment.getActivity() == null || intent.getComponent() == null) {
            return;
        }
        if (requestCode >= 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }
}
