package com.ss.android.sdk.app;

import com.ss.android.newmedia.FeedDataProvider;

import org.json.JSONObject;

/**
 * Hands the app log's session events on to the data provider.
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    private long sessionId;

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void onSessionStart(long sessionId) {
        this.sessionId = sessionId;
    }

    public void dispatchBatchEvent(long sessionId, String session, JSONObject data, FeedDataProvider provider) {
        // Events of a session other than the one started last are stale and dropped.
        if (provider != null && sessionId == this.sessionId) {
            provider.onBatchEvent(sessionId, session, data);
        }
    }
}
