package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the open pages of each kind in the order they were opened. Opening one page of a kind
 * too many (a chain of related articles) finishes the oldest one.
 */
public final class ActivityStackManager {

    public enum Type {
        DETAIL_ACTIVITY(5);

        final int maxCount;

        Type(int maxCount) {
            this.maxCount = maxCount;
        }
    }

    private static final Map<Type, List<WeakReference<Activity>>> STACKS =
            new EnumMap<Type, List<WeakReference<Activity>>>(Type.class);

    private ActivityStackManager() {
    }

    public static synchronized void add(Type type, Activity activity) {
        List<WeakReference<Activity>> stack = stack(type);
        prune(stack, null);
        stack.add(new WeakReference<Activity>(activity));
        while (stack.size() > type.maxCount) {
            Activity oldest = stack.remove(0).get();
            if (oldest != null && !oldest.isFinishing()) {
                oldest.finish();
            }
        }
    }

    public static synchronized void remove(Type type, Activity activity) {
        prune(stack(type), activity);
    }

    private static List<WeakReference<Activity>> stack(Type type) {
        List<WeakReference<Activity>> stack = STACKS.get(type);
        if (stack == null) {
            stack = new ArrayList<WeakReference<Activity>>();
            STACKS.put(type, stack);
        }
        return stack;
    }

    /** Drops the activity given and those already gone. */
    private static void prune(List<WeakReference<Activity>> stack, Activity activity) {
        for (Iterator<WeakReference<Activity>> it = stack.iterator(); it.hasNext(); ) {
            Activity a = it.next().get();
            if (a == null || a == activity) {
                it.remove();
            }
        }
    }
}
