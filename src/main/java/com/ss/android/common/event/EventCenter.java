package com.ss.android.common.event;

import com.ss.android.common.callback.AppEventLogger;

/**
 * Posts app events to the callbacks registered for them, through the app's callback center.
 */
public final class EventCenter {

    private EventCenter() {
    }

    public static void register(AppEventLogger.CallbackType type, EventCallback callback) {
        AppEventLogger.register(type, callback);
    }

    public static void unregister(AppEventLogger.CallbackType type, EventCallback callback) {
        AppEventLogger.unregister(type, callback);
    }

    /** Tells the callbacks of type; their params[0] is the type. */
    public static void post(AppEventLogger.CallbackType type) {
        AppEventLogger.notifyCallback(type, type);
    }
}
