package com.ss.android.common.event;

import com.ss.android.common.callback.EventListener;

/**
 * A listener registered with the {@link EventCenter}.
 */
public interface EventCallback extends EventListener {
}
