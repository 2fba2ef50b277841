package com.ss.android.common.lifecycle;

import com.ss.android.common.app.LifeCycleMonitor;

/**
 * A {@link LifeCycleMonitor} of the lifecycle package's users.
 */
public interface LifecycleMonitor extends LifeCycleMonitor {
}
