package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.event.EventLogger;

/**
 * Counts the app's use time: a session runs from the first resumed screen to the last paused
 * one, and its length is logged when it ends. A screen change pauses one screen before the next
 * resumes, so the session ends only when no screen resumes within a second.
 */
public class StatisticsManager {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = this::endSession;
    private int resumed;
    private long sessionStart;
    private long pausedAt;

    public StatisticsManager(Context context, BaseAppData appData) {
        this.context = context;
    }

    public void onActivityResumed(Activity activity) {
        handler.removeCallbacks(endTask);
        if (resumed++ == 0 && sessionStart == 0L) {
            sessionStart = System.currentTimeMillis();
        }
    }

    public void onActivityPaused(Activity activity) {
        if (resumed > 0 && --resumed == 0) {
            pausedAt = System.currentTimeMillis();
            handler.postDelayed(endTask, 1000L);
        }
    }

    /** Ends the running session (at exit). */
    public void stop() {
        handler.removeCallbacks(endTask);
        if (resumed > 0) {
            resumed = 0;
            pausedAt = System.currentTimeMillis();
        }
        if (sessionStart > 0L) {
            endSession();
        }
    }

    private void endSession() {
        long seconds = (pausedAt - sessionStart) / 1000L;
        sessionStart = 0L;
        EventLogger.onEvent(context, "session", "use_time", seconds, 0L);
    }
}
