package com.ss.android.common.util;

import android.content.Context;
import android.os.SystemClock;

import com.ss.android.common.event.EventLogger;

/**
 * Follows how long a screen is in front: each time between a resume and the next pause is
 * logged as a "stay_page" event (label: the screen's class, value: the milliseconds).
 */
public class LifecycleHelper {

    /** A screen followed by a {@link LifecycleHelper}. */
    public interface LifecycleListener {
    }

    private final Context context;
    private final LifecycleListener listener;
    private long resumedAt = -1L;

    public LifecycleHelper(Context context, LifecycleListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void resume() {
        if (resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (resumedAt >= 0) {
            long shown = SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1L;
            EventLogger.onEvent(context, "stay_page", listener.getClass().getSimpleName(), shown, 0L);
        }
    }

    public void onResume() {
        resume();
    }

    public void onPause() {
        pause();
    }
}
