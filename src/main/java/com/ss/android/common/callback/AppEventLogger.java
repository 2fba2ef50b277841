package com.ss.android.common.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's callback center: listeners register for a {@link CallbackType} and are told, in
 * the order they registered, of each notification of that type. A listener may stop the
 * notification from going further with {@link #markHandled()}.
 */
public final class AppEventLogger {

    /** A kind of notification (a setting that changed, a digg, a comment, ...). */
    public static class CallbackType {
        private final String name;

        public CallbackType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final Map<CallbackType, List<EventListener>> sListeners =
            new HashMap<CallbackType, List<EventListener>>();
    private static final ThreadLocal<boolean[]> sHandled = new ThreadLocal<boolean[]>();

    private AppEventLogger() {
    }

    public static void register(CallbackType type, EventListener listener) {
        if (type == null || listener == null) {
            return;
        }
        synchronized (sListeners) {
            List<EventListener> list = sListeners.get(type);
            if (list == null) {
                list = new ArrayList<EventListener>();
                sListeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public static void registerListener(CallbackType type, EventListener listener) {
        register(type, listener);
    }

    public static void unregister(CallbackType type, EventListener listener) {
        if (type == null || listener == null) {
            return;
        }
        synchronized (sListeners) {
            List<EventListener> list = sListeners.get(type);
            if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) {
                    sListeners.remove(type);
                }
            }
        }
    }

    public static void unregisterListener(CallbackType type, EventListener listener) {
        unregister(type, listener);
    }

    /**
     * Tells the listeners of type, with params, until one marks the notification handled.
     * Returns true when one did.
     */
    public static boolean notifyCallback(CallbackType type, Object... params) {
        List<EventListener> copy;
        synchronized (sListeners) {
            List<EventListener> list = sListeners.get(type);
            if (list == null || list.isEmpty()) {
                return false;
            }
            copy = new ArrayList<EventListener>(list);
        }
        boolean[] outer = sHandled.get();
        boolean[] handled = new boolean[1];
        sHandled.set(handled);
        try {
            for (EventListener listener : copy) {
                listener.onEvent(params);
                if (handled[0]) {
                    return true;
                }
            }
            return false;
        } finally {
            sHandled.set(outer);
        }
    }

    public static boolean sendEvent(CallbackType type, Object... params) {
        return notifyCallback(type, params);
    }

    /** Tells the listeners of a setting that it changed; params[0] is the setting's type. */
    public static boolean logEvent(CallbackType type) {
        return notifyCallback(type, type);
    }

    public static boolean reportSetting(CallbackType type) {
        return logEvent(type);
    }

    /** Called by a listener, inside its onEvent, to stop the notification from going further. */
    public static void markHandled() {
        boolean[] handled = sHandled.get();
        if (handled != null) {
            handled[0] = true;
        }
    }
}
