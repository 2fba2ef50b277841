package com.ss.android.sdk.app;

/**
 * Something that shows counters; its listeners are counter listeners.
 */
public interface CounterHost {

    /** The listener of a counter shown by a host. */
    interface CounterListener extends BaseCounter.Listener {
    }
}
