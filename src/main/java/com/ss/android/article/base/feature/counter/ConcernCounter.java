package com.ss.android.article.base.feature.counter;

import android.content.Context;

/**
 * Count of new notifications of the user's concerns since the time they were last read.
 */
public class ConcernCounter extends RemoteCounter {
    private long since;

    public ConcernCounter(Context context) {
        super(context, "concern");
    }

    /** Counts from the given time (seconds) on, and fetches the count again. */
    public void resetTime(long time) {
        since = time;
        setCount(0);
        fetch();
    }

    public void refresh() {
        fetch();
    }

    @Override
    long getSince() {
        return since;
    }
}
