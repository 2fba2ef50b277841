/*
 * Keeps one impression group per list type and key, made on first request and kept for the whole
 * process.
 */
package com.ss.android.sdk.app;

import java.util.HashMap;
import java.util.Map;

/**
 * The impression groups of the app's lists, one per list type and key.
 */
public class ImpressionManager {
    private static final ImpressionManager INSTANCE = new ImpressionManager();

    private final Map<String, ImpressionGroup> groups = new HashMap<String, ImpressionGroup>();

    public static ImpressionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two threads asking for the same list get the same group; groups are never
     * removed.
     */
    public synchronized ImpressionGroup getImpressionGroup(int listType, String listKey) {
        // A null key takes part as text, so type 1 with a null key maps to "1:null".
        String id = listType + ":" + listKey;
        ImpressionGroup group = groups.get(id);
        if (group == null) {
            group = new ImpressionGroup(listType, listKey);
            groups.put(id, group);
        }
        return group;
    }
}
