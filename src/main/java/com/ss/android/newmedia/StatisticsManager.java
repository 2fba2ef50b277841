package com.ss.android.newmedia;

import android.app.Activity;
import android.content.Context;

import com.ss.android.common.event.EventLogger;

/**
 * Counts the app's use time: a session runs from the first resumed screen to the last paused
 * one, and its length is logged when it ends.
 */
public class StatisticsManager {
    private final Context context;
    private int resumed;
    private long sessionStart;

    public StatisticsManager(Context context, BaseAppData appData) {
        this.context = context;
    }

    public void onActivityResumed(Activity activity) {
        if (resumed++ == 0) {
            sessionStart = System.currentTimeMillis();
        }
    }

    public void onActivityPaused(Activity activity) {
        if (resumed > 0 && --resumed == 0) {
            endSession();
        }
    }

    /** Ends the running session (at exit). */
    public void stop() {
        if (resumed > 0) {
            resumed = 0;
            endSession();
        }
    }

    private void endSession() {
        long seconds = (System.currentTimeMillis() - sessionStart) / 1000L;
        EventLogger.onEvent(context, "session", "use_time", seconds, 0L);
    }
}
