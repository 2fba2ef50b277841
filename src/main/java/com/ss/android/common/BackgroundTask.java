package com.ss.android.common;

/**
 * A job that runs on its own low priority thread, so it never slows the UI.
 */
public class BackgroundTask extends Thread {

    public BackgroundTask() {
        super("BackgroundTask");
        setPriority(Thread.MIN_PRIORITY);
    }
}
