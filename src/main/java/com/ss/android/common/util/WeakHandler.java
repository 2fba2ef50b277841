package com.ss.android.common.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its {@link IHandler} weakly; messages that arrive after it is gone are
 * dropped.
 */
public class WeakHandler extends Handler {

    /** Gets the messages of a {@link WeakHandler}. */
    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> ref;

    public WeakHandler(IHandler handler) {
        this.ref = new WeakReference<IHandler>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler h = ref.get();
        if (h != null && msg != null) {
            h.handleMsg(msg);
        }
    }
}
