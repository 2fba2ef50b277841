package com.ss.android.article.base.feature.user.account;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts down the seconds until another code may be sent, from the time the last one was sent,
 * telling its callback once a second while it runs.
 */
public class CountdownTimer {

    /** Told the seconds left; 0 when another code may be sent. */
    public interface Callback {
        void onTick(int secondsLeft);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private long sentAt;
    private int interval;
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            int left = secondsLeft();
            callback.onTick(left);
            if (left > 0) {
                handler.postDelayed(this, 1000L);
            } else {
                running = false;
            }
        }
    };

    public CountdownTimer(long sentAt, int interval, Callback callback) {
        this.sentAt = sentAt;
        this.interval = interval;
        this.callback = callback;
    }

    private int secondsLeft() {
        long elapsed = (System.currentTimeMillis() - sentAt) / 1000L;
        return (int) Math.max(0L, interval - elapsed);
    }

    public void start() {
        stop();
        running = true;
        tick.run();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Counts again from a new send time and interval. */
    public void restart(long sentAt, int interval) {
        this.sentAt = sentAt;
        this.interval = interval;
        start();
    }
}
