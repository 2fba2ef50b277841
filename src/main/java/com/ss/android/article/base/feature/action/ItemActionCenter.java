package com.ss.android.article.base.feature.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the feed screens when an item changes elsewhere (a video login cell shown again, a
 * video item disliked or favored).
 */
public class ItemActionCenter {

    /** A screen that shows items. */
    public interface Listener {
        /** The item (ad id) should show its tip again. */
        void onItemChanged(long adId);

        /** The item of the group was disliked or favored (isFavour). */
        void onItemChangedWithFlag(long groupId, boolean isFavour);
    }

    private static ItemActionCenter sInstance;

    private final List<Listener> listeners = new ArrayList<>();

    private ItemActionCenter() {
    }

    public static synchronized ItemActionCenter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ItemActionCenter();
        }
        return sInstance;
    }

    public void register(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyItemChanged(long adId) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onItemChanged(adId);
        }
    }
}
