package com.ss.android.sdk.app;

import android.widget.BaseAdapter;

/**
 * A list adapter that records the impressions of the rows it shows in its session while it is
 * active (between {@link #resumeImpressions()} and {@link #pauseImpressions()}).
 */
public abstract class ImpressionListAdapter<T> extends BaseAdapter {
    private boolean impressionActive;

    /** The session the impressions go to. */
    public abstract ImpressionSession getSession();

    public boolean isImpressionActive() {
        return impressionActive;
    }

    /** Records that the row is shown. */
    protected void notifyHolderShown(ImpressionItem holder) {
        ImpressionSession session = getSession();
        if (impressionActive && session != null && holder != null) {
            session.onShow(holder);
        }
    }

    public void resumeImpressions() {
        impressionActive = true;
    }

    /** Stops recording and sends what was recorded. */
    public void pauseImpressions() {
        impressionActive = false;
        ImpressionSession session = getSession();
        if (session != null) {
            session.flush();
        }
    }
}
