package com.ss.android.common.callback;

/**
 * Sends a notification through the app's callback center, {@link AppEventLogger}.
 */
public final class CallbackCenter {

    private CallbackCenter() {
    }

    public static boolean notifyCallback(AppEventLogger.CallbackType type, Object... params) {
        return AppEventLogger.notifyCallback(type, params);
    }
}
