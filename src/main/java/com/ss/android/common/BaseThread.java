package com.ss.android.common;

/**
 * A named background thread of the app.
 */
public class BaseThread extends Thread {

    public BaseThread(String name) {
        super(name);
    }
}
