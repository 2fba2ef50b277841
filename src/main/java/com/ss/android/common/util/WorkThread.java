package com.ss.android.common.util;

/**
 * A named thread for one background job; a low priority thread yields to the UI.
 */
public class WorkThread extends Thread {

    public WorkThread(Runnable task, String name, boolean lowPriority) {
        super(task, name);
        if (lowPriority) {
            setPriority(Thread.MIN_PRIORITY);
        }
    }
}
