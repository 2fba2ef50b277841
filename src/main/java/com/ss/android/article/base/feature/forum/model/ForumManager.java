package com.ss.android.article.base.feature.forum.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state of forums the screens show and tells its listeners when a forum changes
 * (followed, unfollowed, renamed).
 */
public class ForumManager {

    /** Told when a forum changes. */
    public interface ForumListener {
        void onForumChanged(ForumItem forum);
    }

    private static ForumManager sInstance;

    private final List<ForumListener> listeners = new ArrayList<>();

    private ForumManager() {
    }

    public static synchronized ForumManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ForumManager();
        }
        return sInstance;
    }

    public void addListener(ForumListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ForumListener listener) {
        listeners.remove(listener);
    }
}
