package com.ss.android.common.util;

/**
 * A named background job; {@link #launch()} starts it on its own thread.
 */
public class WorkerTask extends Thread {

    public WorkerTask(Runnable task, String name, boolean daemon) {
        super(task, name);
        setDaemon(daemon);
    }

    public void launch() {
        start();
    }
}
