package com.ss.android.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes its messages to a listener it holds weakly, so a pending message never
 * keeps a screen alive. Messages that arrive after the listener is gone are dropped.
 */
public class MessageHandler extends Handler {

    /**
     * Gets the messages of a {@link MessageHandler}, through handleMsg or handleMessage: a
     * listener implements one of them.
     */
    public interface SafeHandlerListener {
        default void handleMsg(Message msg) {
            handleMessage(msg);
        }

        default void handleMessage(Message msg) {
        }
    }

    /** A {@link SafeHandlerListener} under the name some screens use. */
    public interface Callback extends SafeHandlerListener {
    }

    /** Gets the messages of a {@link MessageHandler} through handleMessage. */
    public interface MessageListener {
        void handleMessage(Message msg);
    }

    private final WeakReference<SafeHandlerListener> safeListener;
    private final WeakReference<MessageListener> messageListener;

    public MessageHandler(SafeHandlerListener listener) {
        this.safeListener = new WeakReference<SafeHandlerListener>(listener);
        this.messageListener = null;
    }

    public MessageHandler(Looper looper, SafeHandlerListener listener) {
        super(looper);
        this.safeListener = new WeakReference<SafeHandlerListener>(listener);
        this.messageListener = null;
    }

    public MessageHandler(MessageListener listener) {
        this.safeListener = null;
        this.messageListener = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        SafeHandlerListener safe = safeListener != null ? safeListener.get() : null;
        if (safe != null) {
            safe.handleMsg(msg);
            return;
        }
        MessageListener listener = messageListener != null ? messageListener.get() : null;
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }
}
