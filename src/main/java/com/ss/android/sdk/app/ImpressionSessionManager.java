package com.ss.android.sdk.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the impression sessions of lists that were closed, by list key.
 */
public class ImpressionSessionManager {
    private static final ImpressionSessionManager INSTANCE = new ImpressionSessionManager();

    private final Map<String, ImpressionSession> sessions = new HashMap<String, ImpressionSession>();

    public static ImpressionSessionManager getInstance() {
        return INSTANCE;
    }

    /** The saved session of the list, or a new one. */
    public synchronized ImpressionSession getSession(int listType, String listKey) {
        ImpressionSession session = sessions.remove(listKey);
        return session != null ? session : new ImpressionSession(listType, listKey);
    }

    /** Keeps the session of a list that goes away; its impressions are sent. */
    public synchronized void saveSession(ImpressionSession session, String listKey) {
        session.flush();
        sessions.put(listKey, session);
    }
}
