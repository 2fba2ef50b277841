package com.ss.android.common.callback;

/**
 * A listener of {@link AppEventLogger}: told with the parameters of each notification of the
 * types it is registered for. params[0] is the {@link AppEventLogger.CallbackType}.
 */
public interface EventListener {
    Object onEvent(Object... params);
}
