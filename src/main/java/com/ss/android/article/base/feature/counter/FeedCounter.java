package com.ss.android.article.base.feature.counter;

import android.content.Context;

import org.json.JSONObject;

/**
 * Count of new entries of a named feed (for example the activity page) since it was last read,
 * with the time of its newest entry and the time the entry ends.
 */
public class FeedCounter extends CountBadge {
    private Snapshot snapshot;
    private long readTime;

    /** The newest entry: its time and when it expires, both in seconds. */
    public static class Info {
        public long timestamp;
        public long expireTime;

        public boolean isExpired() {
            return expireTime > 0 && expireTime * 1000L < System.currentTimeMillis();
        }
    }

    /** The state last read from the server. */
    public static class Snapshot extends Info {
    }

    public FeedCounter(Context context, String name) {
        super(context, name);
        fetch();
    }

    public Info getInfo() {
        return snapshot;
    }

    public Snapshot getSnapshot() {
        return snapshot;
    }

    /** Marks everything up to the given time (seconds) read and fetches the count again. */
    public void markRead(long time) {
        readTime = time;
        setCount(0);
        fetch();
    }

    public void markViewed(long time) {
        markRead(time);
    }

    /** Forgets the state and fetches it again. */
    public void reset() {
        snapshot = null;
        setCount(0);
        fetch();
    }

    @Override
    long getSince() {
        return readTime;
    }

    @Override
    void onData(JSONObject data) {
        Snapshot s = new Snapshot();
        s.timestamp = data.optLong("timestamp");
        s.expireTime = data.optLong("expire_time");
        snapshot = s;
    }
}
