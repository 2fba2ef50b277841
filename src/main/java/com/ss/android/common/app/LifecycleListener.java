package com.ss.android.common.app;

/**
 * A {@link LifeCycleMonitor} registered with a {@link BaseFragment}.
 */
public interface LifecycleListener extends LifeCycleMonitor {
}
